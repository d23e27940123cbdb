/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.selnelia.histor.ui.mvp;

public class ResponseBean {
}
