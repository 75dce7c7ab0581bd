package unnamed;

final class LoadThread extends Thread {
	
	/**
	 * Runs load steps until the load progress reaches 100.
	 */
	@Override
	public final void run() {
		try {
			// An exception ends this thread with progress below 100.
			while (GameState.loadProgress < 100) {
				GameState.loadStep();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
