/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.misanix.hellaspath.model;

class GSonBuilder {
}
