/*
 * Declares an empty package-private class that holds no members.
 */
package com.minezo.datahandlers.java.classfile.jasm.instr;

class InstrCodeVarTableswitchClosure {}
