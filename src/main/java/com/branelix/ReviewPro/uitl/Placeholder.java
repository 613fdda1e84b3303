/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.branelix.ReviewPro.uitl;

public class Placeholder {
}
