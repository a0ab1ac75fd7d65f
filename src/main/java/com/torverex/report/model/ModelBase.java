/*
 * Empty common supertype for the model classes here.
 */
package com.torverex.report.model;

public class ModelBase {
}
