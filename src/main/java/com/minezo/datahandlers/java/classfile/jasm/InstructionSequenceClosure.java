/*
 * Empty package-private class; it declares no fields or methods.
 */
package com.minezo.datahandlers.java.classfile.jasm;

class InstructionSequenceClosure {
}
