/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.minezo.datahandlers.java.classfile.jasm.instr;

class InstrCodeVarLookupswitchClosure {}
