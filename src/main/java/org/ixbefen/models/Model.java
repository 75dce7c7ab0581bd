package org.ixbefen.models;

/**
 * The base class for all models
 */
public class Model {
}
