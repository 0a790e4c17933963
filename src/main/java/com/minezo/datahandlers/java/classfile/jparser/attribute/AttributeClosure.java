/*
 * Declares an empty package-private class that holds no members or behavior.
 */
package com.minezo.datahandlers.java.classfile.jparser.attribute;

class AttributeClosure
{

}
