/*
 * Builds a 256-slot table of bytecode instruction descriptors, indexed by opcode, while the class
 * initializes, and uses each descriptor to create Instruction objects. An Instruction can come
 * from parsing operand bytes out of a stream or from operand values supplied in code. Every public
 * constant comes from a make helper that checks the opcode slot, picks an InstrCode factory sized
 * for the operand (one or two bytes of constant index or literal, two or four bytes of branch
 * offset) and stores the descriptor in the shared table that getInfo and getInfoChecked read.
 * Nested subclasses add typed genInstr builders that check operands against their factory's
 * limits, and several fall back to a wider opcode instead of failing. Every successful path ends
 * in the package-level genInstruction(InstrCode), which passes this descriptor and the built code
 * to Instruction.FACT.
 */
package com.minezo.datahandlers.java.classfile.jasm.instr;

import com.minezo.datahandlers.java.classfile.jasm.Instruction;
import com.minezo.datahandlers.java.classfile.jasm.InvalidInstructionException;
import com.minezo.util.TmInitializationRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

//-----------------------------------------------------------------------
public class InstrInfo
//-----------------------------------------------------------------------
{
    /**
     * Category tag carried by every descriptor. It is printed through its name field, which
     * matches the constant's identifier for every entry except INTERN.
     */
    public enum Fun
    {
        LOAD("LOAD", "load value to stack"),
        STORE("STORE", "store value from stack"),
        RETURN("RETURN", "return from function"),
        MISC("MISC", "miscellaneous"),
        CONV("CONV", "data conversion"),
        ARITH("ARITH", "arithmetics"),
        CMP("CMP", "comparison"),
        CALL("CALL", "function call"),
        RET("RET", "ret instruction"),
        SWITCH("SWITCH", "(lookup/table)switch instruction"),
        BRANCH("BRANCH", "branch"),
        WIDE("WIDE", "wide instruction"),
        /**
         * This is the one entry whose printed name differs from its identifier, so Fun.toString
         * and InstrInfo.toString show INTERNAL, for example "ldc_quick[0xcb-INTERNAL]".
         */
        INTERN("INTERNAL", "instruction used internally by the JVM");

        /**
         * This field is separate from the final name() method inherited from Enum, and
         * InstrInfo.toString reads it as function.name. Renaming it changes every descriptor's
         * printed form.
         */
        public final String name;
        public final String desc;

        Fun(String name, String desc)
        {
            this.name = name;
            this.desc = desc;
        }

        /**
         * Returns the name field rather than Enum.name(), so printing a Fun or concatenating it
         * into a string shows the field value.
         */
        @Override
        public String toString()
        {
            return this.name;
        }
    }

    /**
     * One slot for each possible opcode byte value. Java runs static initializers in textual
     * order, so this array must exist before the constant fields below run their make helpers. If
     * it did not, checkOpcode would read ms_insts.length on a null array and class initialization
     * would fail. Slots that are never registered (0xe5 through 0xfd) stay null, and getInfo
     * reports them as null.
     */
    private static final InstrInfo[] ms_insts = new InstrInfo[256];

    //-----------------------------------------------------------------------
    public static class Simple extends InstrInfo
    //-----------------------------------------------------------------------
    {
        /**
         * Builds an instruction with no operand from the opcode alone. Unlike the other builders,
         * it calls the zero-byte factory's make with only the opcode and does not pass this
         * descriptor. There is no operand, so there is nothing to range-check.
         */
        public Instruction genInstr()
        {
            InstrCode code = InstrCode0Byte.FACT.make(this.opcode);
            return this.genInstruction(code);
        }

        /**
         * The zero-byte factory is fixed here, so the length field of every Simple comes from
         * InstrCode0Byte.FACT.instructionLen.
         */
        public Simple(final int opcode, final Fun function, final String name)
        {
            super(opcode, function, name, InstrCode0Byte.FACT);
        }
    }
    //-----------------------------------------------------------------------

    //-----------------------------------------------------------------------
    public static class Const extends InstrInfo
    //-----------------------------------------------------------------------
    {
        /**
         * Builds an instruction that takes a constant-pool index. The index is checked only
         * against the upper limit, getMaxIndex, of the factory that makeConst chose (one or two
         * bytes). When the index is too large, only LDC has a wider form; every other Const
         * throws, including LDC_W, LDC2_W and the field and invoke opcodes.
         */
        public Instruction genInstr(final int constIdx) throws InvalidInstructionException
        {
            // The limit is read from the factory, so one check serves both the one-byte and the
            // two-byte forms.
            if (m_fact.getMaxIndex() >= constIdx)
            {
                InstrCode code = m_fact.make(this, constIdx);
                return this.genInstruction(code);
            }

            // if a code refers to an index too high for a 1 byte index, change the code to LDC_W
            if (LDC == this)
            {
                // This re-enters genInstr on LDC_W, which checks the index against its two-byte
                // factory. For example, an ldc index above the one-byte limit that LDC_W accepts
                // comes back as an ldc_w Instruction, not an ldc one. If LDC_W also rejects it,
                // the LDC == this test fails there, so the call throws instead of recursing again.
                return LDC_W.genInstr(constIdx);
            }

            // The message uses the descriptor's name field. For example, a rejected index 70000 on
            // GETFIELD gives "constant index value out of range for getfield: 70000".
            throw new InvalidInstructionException("constant index value out of range for " + this.name + ": " + constIdx);
        }

        /**
         * This is the same factory object passed to the superclass. It is kept here under its
         * narrower type so that getMaxIndex and make(this, idx) can be called without a cast.
         */
        private final InstrCodeBaseConstIdx.Factory m_fact;
        /**
         * The factory argument decides the operand width. Inside this class it is supplied by
         * makeConst according to literalLen.
         */
        public Const(final int opcode, final Fun function, final String name, final InstrCodeBaseConstIdx.Factory codeFact)
        {
            super(opcode, function, name, codeFact);
            m_fact = codeFact;
        }
    }
    //-----------------------------------------------------------------------

    //-----------------------------------------------------------------------
    public static class Lvar extends InstrInfo
    //-----------------------------------------------------------------------
    {
        /**
         * Builds an instruction that takes a local-variable index and never throws for a large
         * index. When the index exceeds the limit, the fallback wraps this descriptor inside a
         * WIDE instruction, so the returned Instruction has WIDE as its descriptor and this one as
         * its sub-op. RET is also registered as an Lvar, so it widens the same way.
         */
        public Instruction genInstr(final int lvarIdx)
        {
            // Same pattern as Const, using the one-byte local-variable factory's limit.
            if (m_fact.getMaxIndex() >= lvarIdx)
            {
                InstrCode code = m_fact.make(this, lvarIdx);
                return this.genInstruction(code);
            }

            // if a code refers to an index too high for a 1 byte index, change the code to use WIDE
            return WIDE.genInstr(this, lvarIdx);
        }

        /**
         * This field initializer runs after the super constructor and refers to the same FACT
         * passed there. It gives typed access to getMaxIndex and the two-argument make.
         */
        private final InstrCode1ByteLvarIdx.Factory m_fact = InstrCode1ByteLvarIdx.FACT;
        public Lvar(final int opcode, final Fun function, final String name)
        {
            super(opcode, function, name, InstrCode1ByteLvarIdx.FACT);
        }
    }
    //-----------------------------------------------------------------------

    //-----------------------------------------------------------------------
    public static class Iinc extends InstrInfo
    //-----------------------------------------------------------------------
    {
        /**
         * Both operands must fit for the short form: the index must be within getMaxIndex and
         * litValInRange must accept the increment. If either check fails, the instruction is
         * widened. For example, a small index with an increment the factory rejects still produces
         * a WIDE instruction carrying both values.
         */
        public Instruction genInstr(final int lvarIdx, final int litByte)
        {
            if ((m_fact.getMaxIndex() >= lvarIdx)
                && m_fact.litValInRange(litByte))
            {
                InstrCode code = m_fact.make(this, lvarIdx, litByte);
                return this.genInstruction(code);
            }

            // if the index or the literal does not fit in 1 byte, use the WIDE form of iinc
            return WIDE.genInstr(lvarIdx, litByte);
        }

        /**
         * Typed view of the factory passed to the superclass, needed for litValInRange and the
         * three-argument make.
         */
        private final InstrCode2ByteIinc.Factory m_fact = InstrCode2ByteIinc.FACT;
        public Iinc(final int opcode, final Fun function, final String name)
        {
            super(opcode, function, name, InstrCode2ByteIinc.FACT);
        }
    }
    //-----------------------------------------------------------------------

    //-----------------------------------------------------------------------
    public static class Branch extends InstrInfo
    //-----------------------------------------------------------------------
    {
        /**
         * Builds a branch instruction. The offset is accepted or rejected by offsetInRange of the
         * two-byte or four-byte factory that makeBranch chose. Only GOTO and JSR have wide forms;
         * the conditional branches, IFNULL and IFNONNULL throw when the offset does not fit.
         */
        public Instruction genInstr(final int offset) throws InvalidInstructionException
        {
            if (m_fact.offsetInRange(offset))
            {
                InstrCode code = m_fact.make(this, offset);
                return this.genInstruction(code);
            }
            // if the offset does not fit in 2 bytes, change the code to the _W variant
            if (GOTO == this)
            {
                // GOTO_W was registered with offsetLen 4, so it checks the offset against the
                // four-byte factory. GOTO_W is neither GOTO nor JSR, so an offset it also rejects
                // ends at the throw below instead of being redirected again.
                return GOTO_W.genInstr(offset);
            }
            if (JSR == this)
            {
                // JSR is redirected the same way to JSR_W, which also uses the four-byte factory
                // and also throws rather than redirecting a second time.
                return JSR_W.genInstr(offset);
            }

            // For example, an offset rejected by IFEQ produces "offset out of range for ifeq: "
            // followed by the offset in decimal.
            throw new InvalidInstructionException("offset out of range for " + this.name + ": " + offset);
        }

        /**
         * Holds the factory chosen by makeBranch, under its narrower type, for offsetInRange and
         * make(this, offset).
         */
        private final InstrCodeBaseOffset.Factory m_fact;
        public Branch(final int opcode, final Fun function, final String name, final InstrCodeBaseOffset.Factory codeFact)
        {
            super(opcode, function, name, codeFact);
            m_fact = codeFact;
        }
    }
    //-----------------------------------------------------------------------

    //-----------------------------------------------------------------------
    public static class Lit extends InstrInfo
    //-----------------------------------------------------------------------
    {
        /**
         * Checks the literal with litValInRange of the one-byte or two-byte literal factory that
         * makeLit chose. Only BIPUSH is redirected, to SIPUSH. NEWARRAY, which is also a one-byte
         * Lit, and SIPUSH itself throw instead.
         */
        public Instruction genInstr(final int litVal) throws InvalidInstructionException
        {
            if (m_fact.litValInRange(litVal))
            {
                InstrCode code = m_fact.make(this, litVal);
                return this.genInstruction(code);
            }

            // if the literal does not fit in 1 byte, change BIPUSH to SIPUSH
            if (BIPUSH == this)
            {
                // SIPUSH checks the value against its two-byte factory. It is a different
                // descriptor from BIPUSH, so a value it rejects reaches the throw, and at most one
                // redirect ever happens.
                return SIPUSH.genInstr(litVal);
            }

            // For example, a literal rejected by SIPUSH gives "literal value out of range for
            // sipush: " followed by the value.
            throw new InvalidInstructionException("literal value out of range for " + this.name + ": " + litVal);
        }

        /**
         * Typed view of the literal factory, needed for litValInRange and make.
         */
        private final InstrCodeBaseLiteral.Factory m_fact;
        public Lit(final int opcode, final Fun function, final String name, final InstrCodeBaseLiteral.Factory codeFact)
        {
            super(opcode, function, name, codeFact);
            m_fact = codeFact;
        }
    }
    //-----------------------------------------------------------------------

    //-----------------------------------------------------------------------
    public static class Wide extends InstrInfo
    //-----------------------------------------------------------------------
    {
        /**
         * Wraps a sub-op descriptor and a variable index into a single WIDE code; Lvar.genInstr
         * calls this when its index is too large. No range check is done in this method, so any
         * limit is left to InstrCodeVarWide's make.
         */
        public Instruction genInstr(final InstrInfo subop, final int varIndex)
        {
            // The WIDE opcode is passed explicitly. The sub-op descriptor travels inside the code,
            // so the resulting Instruction's descriptor is WIDE itself.
            InstrCode code = m_fact.make(this.opcode, subop, varIndex);
            return this.genInstruction(code);
        }

        public Instruction genInstr(final int varIndex, final int litVal)
        {
            // This overload hard-codes IINC as the sub-op, making it the iinc form. Iinc.genInstr
            // calls it with the original index and increment when either one does not fit the
            // short form.
            InstrCode code = m_fact.make(this.opcode, IINC, varIndex, litVal);
            return this.genInstruction(code);
        }

        /**
         * Shared wide factory, the same object that was handed to the superclass constructor.
         */
        private final InstrCodeVarWide.Factory m_fact = InstrCodeVarWide.FACT;
        public Wide(final int opcode, final Fun function, final String name)
        {
            super(opcode, function, name, InstrCodeVarWide.FACT);
        }
    }
    //-----------------------------------------------------------------------

    //-----------------------------------------------------------------------
    public static class II extends InstrInfo
    //-----------------------------------------------------------------------
    {
        /**
         * Rejects a constant index above getMaxIndex or a literal above getMaxLitVal. The index is
         * checked first, so when both are too large the index message is the one thrown. Only
         * upper bounds are tested, and there is no wider opcode to fall back to. INVOKEINTERFACE
         * is the only descriptor registered through makeII.
         */
        public Instruction genInstr(final int constIdx, final int litByte) throws InvalidInstructionException
        {
            if (m_fact.getMaxIndex() < constIdx)
            {
                throw new InvalidInstructionException("const index out of range for " + this.name + ": " + constIdx);
            }
            if (m_fact.getMaxLitVal() < litByte)
            {
                throw new InvalidInstructionException("literal value out of range for " + this.name + ": " + litByte);
            }
            // This point is reached only after both checks pass. The descriptor and both operands
            // go to the four-byte factory.
            InstrCode code = m_fact.make(this, constIdx, litByte);
            return this.genInstruction(code);
        }

        /**
         * Typed factory giving access to getMaxIndex, getMaxLitVal and the three-argument make.
         */
        private final InstrCode4ByteInvokeinterface.Factory m_fact = InstrCode4ByteInvokeinterface.FACT;
        public II(final int opcode, final Fun function, final String name)
        {
            super(opcode, function, name, InstrCode4ByteInvokeinterface.FACT);
        }
    }
    //-----------------------------------------------------------------------

    //-----------------------------------------------------------------------
    public static class Mna extends InstrInfo
    //-----------------------------------------------------------------------
    {
        /**
         * Same two upper-bound checks and order as II, using the multianewarray factory's limits.
         * MULTIANEWARRAY is the only descriptor registered through makeMna.
         */
        public Instruction genInstr(final int constIdx, final int litByte) throws InvalidInstructionException
        {
            if (m_fact.getMaxIndex() < constIdx)
            {
                throw new InvalidInstructionException("const index out of range for " + this.name + ": " + constIdx);
            }
            if (m_fact.getMaxLitVal() < litByte)
            {
                throw new InvalidInstructionException("literal value out of range for " + this.name + ": " + litByte);
            }
            // Builds the code only after both limits have been checked.
            InstrCode code = m_fact.make(this, constIdx, litByte);
            return this.genInstruction(code);
        }

        /**
         * Typed factory, the same object passed to the superclass.
         */
        private final InstrCode3ByteMultianewarray.Factory m_fact = InstrCode3ByteMultianewarray.FACT;
        public Mna(final int opcode, final Fun function, final String name)
        {
            super(opcode, function, name, InstrCode3ByteMultianewarray.FACT);
        }
    }
    //-----------------------------------------------------------------------

    //-----------------------------------------------------------------------
    public static class Intern extends InstrInfo
    //-----------------------------------------------------------------------
    {
        /**
         * Descriptors registered through makeIntern cannot be built from operand values. This
         * no-argument builder always throws, for example "ldc_quick[0xcb-INTERNAL] format not
         * known". The inherited stream parser genInstr(InputStream, int) still runs, through
         * InstrCodeUnknown.FACT.
         */
        public Instruction genInstr() throws InvalidInstructionException
        {
            throw new InvalidInstructionException(this.toString() + " format not known");
        }
        /**
         * Every Intern gets the unknown-format factory, so its length field comes from that
         * factory.
         */
        public Intern(final int opcode, final Fun function, final String name)
        {
            super(opcode, function, name, InstrCodeUnknown.FACT);
        }
    }
    //-----------------------------------------------------------------------

    //-----------------------------------------------------------------------
    public static InstrInfo getInfo(final int opcode)
    //-----------------------------------------------------------------------
    {
        // Only the upper bound is tested here. An opcode of 256 or more returns null, while a
        // negative opcode reaches the array access and raises ArrayIndexOutOfBoundsException.
        // In-range slots that were never registered also return null.
        if (ms_insts.length <= opcode)
        {
            return null;
        }
        else
        {
            return ms_insts[opcode];
        }
    }

    //-----------------------------------------------------------------------
    public static InstrInfo getInfoChecked(final int opcode) throws InvalidInstructionException
    //-----------------------------------------------------------------------
    {
        // Turns the null returned by getInfo into a checked exception, so callers that parse
        // bytecode need no null test.
        InstrInfo iinfo = getInfo(opcode);
        if (null != iinfo)
        {
            return iinfo;
        }
        else
        {
            // The hex is lowercase and unpadded. For example, 300 gives "Unknown opcode: 0x12c"
            // and 0xe5 gives "Unknown opcode: 0xe5".
            throw new InvalidInstructionException("Unknown opcode: 0x"
                + Integer.toString(opcode, 16));
        }
    }

    //-----------------------------------------------------------------------
    private static InstrInfo make(final int opcode, final Fun function, final String name,
        final InstrCode.Factory descFact)
    //-----------------------------------------------------------------------
    {
        // Generic registration for a factory passed in directly. TABLESWITCH and LOOKUPSWITCH use
        // it; they get no typed builder and can only be produced by parsing. Checking comes before
        // construction, so a rejected opcode leaves the table unchanged.
        checkOpcode(opcode);
        InstrInfo ii = new InstrInfo(opcode, function, name, descFact);
        // The slot index equals the opcode, so getInfo(opcode) returns the same object that the
        // public constant holds.
        ms_insts[opcode] = ii;
        return ii;
    }
    //-----------------------------------------------------------------------
    private static Simple makeSimple(final int opcode, final Fun function, final String name)
    //-----------------------------------------------------------------------
    {
        // Same check-then-store sequence as make, with a Simple so that the caller gets the typed
        // genInstr().
        checkOpcode(opcode);
        Simple ii = new Simple(opcode, function, name);
        ms_insts[opcode] = ii;
        return ii;
    }
    //-----------------------------------------------------------------------
    private static Const makeConst(final int opcode, final Fun function, final String name, final int literalLen)
    //-----------------------------------------------------------------------
    {
        // A literalLen of exactly 1 selects the one-byte index factory. Any other value, not only
        // 2, selects the two-byte factory.
        checkOpcode(opcode);
        InstrCodeBaseConstIdx.Factory descFact;
        if (1 == literalLen)
        {
            descFact = InstrCode1ByteConstIdx.FACT;
        }
        else
        {
            descFact = InstrCode2ByteConstIdx.FACT;
        }
        Const ii = new Const(opcode, function, name, descFact);
        ms_insts[opcode] = ii;
        return ii;
    }
    //-----------------------------------------------------------------------
    private static Lit makeLit(final int opcode, final Fun function, final String name, final int literalLen)
    //-----------------------------------------------------------------------
    {
        // As in makeConst, 1 selects the one-byte literal factory and any other length selects the
        // two-byte one.
        checkOpcode(opcode);
        InstrCodeBaseLiteral.Factory descFact;
        if (1 == literalLen)
        {
            descFact = InstrCode1ByteLiteral.FACT;
        }
        else
        {
            descFact = InstrCode2ByteLiteral.FACT;
        }
        Lit ii = new Lit(opcode, function, name, descFact);
        ms_insts[opcode] = ii;
        return ii;
    }
    //-----------------------------------------------------------------------
    private static Lvar makeLvar(final int opcode, final Fun function, final String name)
    //-----------------------------------------------------------------------
    {
        // Lvar and Iinc choose their own factories inside their constructors, so these helpers
        // take no length argument.
        checkOpcode(opcode);
        Lvar ii = new Lvar(opcode, function, name);
        ms_insts[opcode] = ii;
        return ii;
    }
    //-----------------------------------------------------------------------
    private static Iinc makeIinc(final int opcode, final Fun function, final String name)
    //-----------------------------------------------------------------------
    {
        // Registers the iinc descriptor, which pairs with the two-byte iinc factory.
        checkOpcode(opcode);
        Iinc ii = new Iinc(opcode, function, name);
        ms_insts[opcode] = ii;
        return ii;
    }
    //-----------------------------------------------------------------------
    private static Branch makeBranch(final int opcode, final Fun function, final String name, final int offsetLen)
    //-----------------------------------------------------------------------
    {
        // An offsetLen of 2 selects the two-byte offset factory. Any other value selects the
        // four-byte factory, which is what GOTO_W and JSR_W use.
        checkOpcode(opcode);
        InstrCodeBaseOffset.Factory descFact;
        // GOTO and JSR use the two-byte factory chosen here, and their Branch builders redirect to
        // the four-byte variants when an offset does not fit.
        if (2 == offsetLen)
        {
            descFact = InstrCode2ByteOffset.FACT;
        }
        else
        {
            descFact = InstrCode4ByteOffset.FACT;
        }
        Branch ii = new Branch(opcode, function, name, descFact);
        ms_insts[opcode] = ii;
        return ii;
    }
    //-----------------------------------------------------------------------
    private static Wide makeWide(final int opcode, final Fun function, final String name)
    //-----------------------------------------------------------------------
    {
        // Registers the WIDE descriptor, which pairs with InstrCodeVarWide.FACT.
        checkOpcode(opcode);
        Wide ii = new Wide(opcode, function, name);
        ms_insts[opcode] = ii;
        return ii;
    }
    //-----------------------------------------------------------------------
    private static II makeII(final int opcode, final Fun function, final String name)
    //-----------------------------------------------------------------------
    {
        // Registers an II descriptor with the four-byte invokeinterface factory.
        checkOpcode(opcode);
        II ii = new II(opcode, function, name);
        ms_insts[opcode] = ii;
        return ii;
    }
    //-----------------------------------------------------------------------
    private static Mna makeMna(final int opcode, final Fun function, final String name)
    //-----------------------------------------------------------------------
    {
        // Registers an Mna descriptor with the three-byte multianewarray factory.
        checkOpcode(opcode);
        Mna ii = new Mna(opcode, function, name);
        ms_insts[opcode] = ii;
        return ii;
    }
    //-----------------------------------------------------------------------
    private static Intern makeIntern(final int opcode, final Fun function, final String name)
    //-----------------------------------------------------------------------
    {
        // Registers a descriptor whose value-based builder always throws.
        checkOpcode(opcode);
        Intern ii = new Intern(opcode, function, name);
        ms_insts[opcode] = ii;
        return ii;
    }

    //-----------------------------------------------------------------------
    private InstrInfo(final int opcode,
        final Fun function,
        final String name,
        final InstrCode.Factory codeFact)
    //-----------------------------------------------------------------------
    {
        // The constructor is private, so only the nested subclasses and the make helpers in this
        // class can create descriptors. This keeps ms_insts and the constants as the complete set.
        this.opcode = opcode;
        this.codeFact = codeFact;
        this.function = function;
        this.name = name;
        // The length is copied once, at construction, from the factory's instructionLen, so it
        // stays fixed for the descriptor's lifetime.
        this.length = codeFact.instructionLen;
    }

    //-----------------------------------------------------------------------
    // generate an instruction using data beginning at stuff[0]
    // no check is done about whether there are enough bytes left for the instruction
    //-----------------------------------------------------------------------
    public Instruction genInstruction(final byte[] stuff) throws InvalidInstructionException
    {
        // Wraps the array in a stream and parses with pc 0. Anything the factory derives from pc
        // is therefore computed as if the instruction started at address 0.
        ByteArrayInputStream bais = new ByteArrayInputStream(stuff);
        try
        {
            return this.genInstr(bais, 0);
        }
        catch (IOException ex)
        {
            // genInstr declares IOException, and it is rewrapped here as
            // InvalidInstructionException with the original as cause, so callers of this method
            // deal with only one checked exception type.
            throw new InvalidInstructionException("IOException from ByteArrayInputStream", ex);
        }
    }

    //-----------------------------------------------------------------------
    public Instruction genInstr(final InputStream input, final int pc) throws IOException, InvalidInstructionException
    //-----------------------------------------------------------------------
    {
        InstrCode code;
        // Parsing is delegated to the factory fixed at construction, which receives this
        // descriptor's opcode along with the stream and the pc.
        code = this.codeFact.parse(this.opcode, input, pc);

        // The parsed code goes through the same endpoint as the value-based builders.
        return this.genInstruction(code);
    }

    @Override
    public String toString()
    {
        // For example, GOTO prints as "goto[0xa7-BRANCH]" and NOP prints as "nop[0x0-MISC]". The
        // opcode is lowercase, unpadded hex.
        return this.name + "[0x" + Integer.toString(this.opcode, 16) + "-"
            + this.function.name + "]";
    }

    //-----------------------------------------------------------------------
    private static void checkOpcode(final int opcode)
    //-----------------------------------------------------------------------
    {
        // Unlike getInfo, both ends of the range are checked here. This method runs from static
        // field initializers, so the runtime exception stops class initialization, and Java
        // reports that to the first user of the class as ExceptionInInitializerError.
        if ((0 > opcode) || (ms_insts.length <= opcode))
        {
            throw new TmInitializationRuntimeException("Invalid opcode: 0x"
                + Integer.toString(opcode, 16));
        }

        // Guards against registering two descriptors for the same opcode. For example, a second
        // registration of 0x00 fails with "Opcode already defined: 0x0".
        if (null != ms_insts[opcode])
        {
            throw new TmInitializationRuntimeException("Opcode already defined: 0x"
                + Integer.toString(opcode, 16));
        }
    }

    //-----------------------------------------------------------------------
    Instruction genInstruction(final InstrCode code)
    //-----------------------------------------------------------------------
    {
        // The single point where every builder and every parse creates the Instruction, always
        // pairing this descriptor with the code.
        return Instruction.FACT.make(this, code);
    }

    //-----------------------------------------------------------------------
    // Instance fields
    //-----------------------------------------------------------------------
    public final int opcode;
    /**
     * The mnemonic used in toString and in the out-of-range messages thrown by the builders.
     */
    public final String name;
    /**
     * The parser used by genInstr(InputStream, int), and the source of length.
     */
    public final InstrCode.Factory codeFact;
    /**
     * The category printed in toString through its name field.
     */
    public final Fun function;
    /**
     * The value of codeFact.instructionLen, copied at construction.
     */
    public final int length;

    //-----------------------------------------------------------------------
    // Static fields
    //-----------------------------------------------------------------------
    // These fields define all the instruction infos possible. They
    // must be defined after "ms_insts"
    //-----------------------------------------------------------------------
    public static final Simple NOP          = makeSimple(0x00, Fun.MISC,     "nop");
    /**
     * Each constant stores itself in ms_insts as its initializer runs, in the textual order below.
     * The helper used for a constant decides which typed genInstr builder it offers.
     */
    public static final Simple ACONST_NULL  = makeSimple(0x01, Fun.LOAD,     "aconst_null");
    public static final Simple ICONST_M1    = makeSimple(0x02, Fun.LOAD,     "iconst_m1");
    public static final Simple ICONST_0     = makeSimple(0x03, Fun.LOAD,     "iconst_0");
    public static final Simple ICONST_1     = makeSimple(0x04, Fun.LOAD,     "iconst_1");
    public static final Simple ICONST_2     = makeSimple(0x05, Fun.LOAD,     "iconst_2");
    public static final Simple ICONST_3     = makeSimple(0x06, Fun.LOAD,     "iconst_3");
    public static final Simple ICONST_4     = makeSimple(0x07, Fun.LOAD,     "iconst_4");
    public static final Simple ICONST_5     = makeSimple(0x08, Fun.LOAD,     "iconst_5");
    public static final Simple LCONST_0     = makeSimple(0x09, Fun.LOAD,     "lconst_0");
    public static final Simple LCONST_1     = makeSimple(0x0a, Fun.LOAD,     "lconst_1");
    public static final Simple FCONST_0     = makeSimple(0x0b, Fun.LOAD,     "fconst_0");
    public static final Simple FCONST_1     = makeSimple(0x0c, Fun.LOAD,     "fconst_1");
    public static final Simple FCONST_2     = makeSimple(0x0d, Fun.LOAD,     "fconst_2");
    public static final Simple DCONST_0     = makeSimple(0x0e, Fun.LOAD,     "dconst_0");
    public static final Simple DCONST_1     = makeSimple(0x0f, Fun.LOAD,     "dconst_1");
    /**
     * The literal lengths 1 and 2 select the one-byte and two-byte literal factories. Lit.genInstr
     * redirects BIPUSH to SIPUSH.
     */
    public static final Lit    BIPUSH       = makeLit(   0x10, Fun.LOAD,     "bipush", 1);
    public static final Lit    SIPUSH       = makeLit(   0x11, Fun.LOAD,     "sipush", 2);
    /**
     * LDC uses the one-byte index factory, while LDC_W and LDC2_W use the two-byte one. Only LDC
     * is redirected when an index does not fit.
     */
    public static final Const  LDC          = makeConst( 0x12, Fun.LOAD,     "ldc", 1);
    public static final Const  LDC_W        = makeConst( 0x13, Fun.LOAD,     "ldc_w", 2);
    public static final Const  LDC2_W       = makeConst( 0x14, Fun.LOAD,     "ldc2_w", 2);
    /**
     * Lvar.genInstr reads the WIDE field, which is registered later at 0xc4. That field is read
     * when genInstr runs, not while these fields are being initialized.
     */
    public static final Lvar   ILOAD        = makeLvar(  0x15, Fun.LOAD,     "iload");
    public static final Lvar   LLOAD        = makeLvar(  0x16, Fun.LOAD,     "lload");
    public static final Lvar   FLOAD        = makeLvar(  0x17, Fun.LOAD,     "fload");
    public static final Lvar   DLOAD        = makeLvar(  0x18, Fun.LOAD,     "dload");
    public static final Lvar   ALOAD        = makeLvar(  0x19, Fun.LOAD,     "aload");
    public static final Simple ILOAD_0      = makeSimple(0x1a, Fun.LOAD,     "iload_0");
    public static final Simple ILOAD_1      = makeSimple(0x1b, Fun.LOAD,     "iload_1");
    public static final Simple ILOAD_2      = makeSimple(0x1c, Fun.LOAD,     "iload_2");
    public static final Simple ILOAD_3      = makeSimple(0x1d, Fun.LOAD,     "iload_3");
    public static final Simple LLOAD_0      = makeSimple(0x1e, Fun.LOAD,     "lload_0");
    public static final Simple LLOAD_1      = makeSimple(0x1f, Fun.LOAD,     "lload_1");
    public static final Simple LLOAD_2      = makeSimple(0x20, Fun.LOAD,     "lload_2");
    public static final Simple LLOAD_3      = makeSimple(0x21, Fun.LOAD,     "lload_3");
    public static final Simple FLOAD_0      = makeSimple(0x22, Fun.LOAD,     "fload_0");
    public static final Simple FLOAD_1      = makeSimple(0x23, Fun.LOAD,     "fload_1");
    public static final Simple FLOAD_2      = makeSimple(0x24, Fun.LOAD,     "fload_2");
    public static final Simple FLOAD_3      = makeSimple(0x25, Fun.LOAD,     "fload_3");
    public static final Simple DLOAD_0      = makeSimple(0x26, Fun.LOAD,     "dload_0");
    public static final Simple DLOAD_1      = makeSimple(0x27, Fun.LOAD,     "dload_1");
    public static final Simple DLOAD_2      = makeSimple(0x28, Fun.LOAD,     "dload_2");
    public static final Simple DLOAD_3      = makeSimple(0x29, Fun.LOAD,     "dload_3");
    public static final Simple ALOAD_0      = makeSimple(0x2a, Fun.LOAD,     "aload_0");
    public static final Simple ALOAD_1      = makeSimple(0x2b, Fun.LOAD,     "aload_1");
    public static final Simple ALOAD_2      = makeSimple(0x2c, Fun.LOAD,     "aload_2");
    public static final Simple ALOAD_3      = makeSimple(0x2d, Fun.LOAD,     "aload_3");
    public static final Simple IALOAD       = makeSimple(0x2e, Fun.LOAD,     "iaload");
    public static final Simple LALOAD       = makeSimple(0x2f, Fun.LOAD,     "laload");
    public static final Simple FALOAD       = makeSimple(0x30, Fun.LOAD,     "faload");
    public static final Simple DALOAD       = makeSimple(0x31, Fun.LOAD,     "daload");
    public static final Simple AALOAD       = makeSimple(0x32, Fun.LOAD,     "aaload");
    public static final Simple BALOAD       = makeSimple(0x33, Fun.LOAD,     "baload");
    public static final Simple CALOAD       = makeSimple(0x34, Fun.LOAD,     "caload");
    public static final Simple SALOAD       = makeSimple(0x35, Fun.LOAD,     "saload");
    /**
     * The store opcodes that take an operand use the same one-byte local-variable factory and WIDE
     * fallback as the loads.
     */
    public static final Lvar   ISTORE       = makeLvar(  0x36, Fun.STORE,    "istore");
    public static final Lvar   LSTORE       = makeLvar(  0x37, Fun.STORE,    "lstore");
    public static final Lvar   FSTORE       = makeLvar(  0x38, Fun.STORE,    "fstore");
    public static final Lvar   DSTORE       = makeLvar(  0x39, Fun.STORE,    "dstore");
    public static final Lvar   ASTORE       = makeLvar(  0x3a, Fun.STORE,    "astore");
    public static final Simple ISTORE_0     = makeSimple(0x3b, Fun.STORE,    "istore_0");
    public static final Simple ISTORE_1     = makeSimple(0x3c, Fun.STORE,    "istore_1");
    public static final Simple ISTORE_2     = makeSimple(0x3d, Fun.STORE,    "istore_2");
    public static final Simple ISTORE_3     = makeSimple(0x3e, Fun.STORE,    "istore_3");
    public static final Simple LSTORE_0     = makeSimple(0x3f, Fun.STORE,    "lstore_0");
    public static final Simple LSTORE_1     = makeSimple(0x40, Fun.STORE,    "lstore_1");
    public static final Simple LSTORE_2     = makeSimple(0x41, Fun.STORE,    "lstore_2");
    public static final Simple LSTORE_3     = makeSimple(0x42, Fun.STORE,    "lstore_3");
    public static final Simple FSTORE_0     = makeSimple(0x43, Fun.STORE,    "fstore_0");
    public static final Simple FSTORE_1     = makeSimple(0x44, Fun.STORE,    "fstore_1");
    public static final Simple FSTORE_2     = makeSimple(0x45, Fun.STORE,    "fstore_2");
    public static final Simple FSTORE_3     = makeSimple(0x46, Fun.STORE,    "fstore_3");
    public static final Simple DSTORE_0     = makeSimple(0x47, Fun.STORE,    "dstore_0");
    public static final Simple DSTORE_1     = makeSimple(0x48, Fun.STORE,    "dstore_1");
    public static final Simple DSTORE_2     = makeSimple(0x49, Fun.STORE,    "dstore_2");
    public static final Simple DSTORE_3     = makeSimple(0x4a, Fun.STORE,    "dstore_3");
    public static final Simple ASTORE_0     = makeSimple(0x4b, Fun.STORE,    "astore_0");
    public static final Simple ASTORE_1     = makeSimple(0x4c, Fun.STORE,    "astore_1");
    public static final Simple ASTORE_2     = makeSimple(0x4d, Fun.STORE,    "astore_2");
    public static final Simple ASTORE_3     = makeSimple(0x4e, Fun.STORE,    "astore_3");
    public static final Simple IASTORE      = makeSimple(0x4f, Fun.STORE,    "iastore");
    public static final Simple LASTORE      = makeSimple(0x50, Fun.STORE,    "lastore");
    public static final Simple FASTORE      = makeSimple(0x51, Fun.STORE,    "fastore");
    public static final Simple DASTORE      = makeSimple(0x52, Fun.STORE,    "dastore");
    public static final Simple AASTORE      = makeSimple(0x53, Fun.STORE,    "aastore");
    public static final Simple BASTORE      = makeSimple(0x54, Fun.STORE,    "bastore");
    public static final Simple CASTORE      = makeSimple(0x55, Fun.STORE,    "castore");
    public static final Simple SASTORE      = makeSimple(0x56, Fun.STORE,    "sastore");
    public static final Simple POP          = makeSimple(0x57, Fun.STORE,    "pop");
    public static final Simple POP2         = makeSimple(0x58, Fun.STORE,    "pop2");
    public static final Simple DUP          = makeSimple(0x59, Fun.LOAD,     "dup");
    public static final Simple DUP_X1       = makeSimple(0x5a, Fun.LOAD,     "dup_x1");
    public static final Simple DUP_X2       = makeSimple(0x5b, Fun.LOAD,     "dup_x2");
    public static final Simple DUP2         = makeSimple(0x5c, Fun.LOAD,     "dup2");
    public static final Simple DUP2_X1      = makeSimple(0x5d, Fun.LOAD,     "dup2_x1");
    public static final Simple DUP2_X2      = makeSimple(0x5e, Fun.LOAD,     "dup2_x2");
    public static final Simple SWAP         = makeSimple(0x5f, Fun.MISC,     "swap");
    public static final Simple IADD         = makeSimple(0x60, Fun.ARITH,    "iadd");
    public static final Simple LADD         = makeSimple(0x61, Fun.ARITH,    "ladd");
    public static final Simple FADD         = makeSimple(0x62, Fun.ARITH,    "fadd");
    public static final Simple DADD         = makeSimple(0x63, Fun.ARITH,    "dadd");
    public static final Simple ISUB         = makeSimple(0x64, Fun.ARITH,    "isub");
    public static final Simple LSUB         = makeSimple(0x65, Fun.ARITH,    "lsub");
    public static final Simple FSUB         = makeSimple(0x66, Fun.ARITH,    "fsub");
    public static final Simple DSUB         = makeSimple(0x67, Fun.ARITH,    "dsub");
    public static final Simple IMUL         = makeSimple(0x68, Fun.ARITH,    "imul");
    public static final Simple LMUL         = makeSimple(0x69, Fun.ARITH,    "lmul");
    public static final Simple FMUL         = makeSimple(0x6a, Fun.ARITH,    "fmul");
    public static final Simple DMUL         = makeSimple(0x6b, Fun.ARITH,    "dmul");
    public static final Simple IDIV         = makeSimple(0x6c, Fun.ARITH,    "idiv");
    public static final Simple LDIV         = makeSimple(0x6d, Fun.ARITH,    "ldiv");
    public static final Simple FDIV         = makeSimple(0x6e, Fun.ARITH,    "fdiv");
    public static final Simple DDIV         = makeSimple(0x6f, Fun.ARITH,    "ddiv");
    public static final Simple IREM         = makeSimple(0x70, Fun.ARITH,    "irem");
    public static final Simple LREM         = makeSimple(0x71, Fun.ARITH,    "lrem");
    public static final Simple FREM         = makeSimple(0x72, Fun.ARITH,    "frem");
    public static final Simple DREM         = makeSimple(0x73, Fun.ARITH,    "drem");
    public static final Simple INEG         = makeSimple(0x74, Fun.ARITH,    "ineg");
    public static final Simple LNEG         = makeSimple(0x75, Fun.ARITH,    "lneg");
    public static final Simple FNEG         = makeSimple(0x76, Fun.ARITH,    "fneg");
    public static final Simple DNEG         = makeSimple(0x77, Fun.ARITH,    "dneg");
    public static final Simple ISHL         = makeSimple(0x78, Fun.ARITH,    "ishl");
    public static final Simple LSHL         = makeSimple(0x79, Fun.ARITH,    "lshl");
    public static final Simple ISHR         = makeSimple(0x7a, Fun.ARITH,    "ishr");
    public static final Simple LSHR         = makeSimple(0x7b, Fun.ARITH,    "lshr");
    public static final Simple IUSHR        = makeSimple(0x7c, Fun.ARITH,    "iushr");
    public static final Simple LUSHR        = makeSimple(0x7d, Fun.ARITH,    "lushr");
    public static final Simple IAND         = makeSimple(0x7e, Fun.ARITH,    "iand");
    public static final Simple LAND         = makeSimple(0x7f, Fun.ARITH,    "land");
    public static final Simple IOR          = makeSimple(0x80, Fun.ARITH,    "ior");
    public static final Simple LOR          = makeSimple(0x81, Fun.ARITH,    "lor");
    public static final Simple IXOR         = makeSimple(0x82, Fun.ARITH,    "ixor");
    public static final Simple LXOR         = makeSimple(0x83, Fun.ARITH,    "lxor");
    /**
     * IINC is also the sub-op hard-coded in Wide's two-integer genInstr overload.
     */
    public static final Iinc   IINC         = makeIinc(  0x84, Fun.ARITH,    "iinc");
    public static final Simple I2L          = makeSimple(0x85, Fun.CONV,     "i2l");
    public static final Simple I2F          = makeSimple(0x86, Fun.CONV,     "i2f");
    public static final Simple I2D          = makeSimple(0x87, Fun.CONV,     "i2d");
    public static final Simple L2I          = makeSimple(0x88, Fun.CONV,     "l2i");
    public static final Simple L2F          = makeSimple(0x89, Fun.CONV,     "l2f");
    public static final Simple L2D          = makeSimple(0x8a, Fun.CONV,     "l2d");
    public static final Simple F2I          = makeSimple(0x8b, Fun.CONV,     "f2i");
    public static final Simple F2L          = makeSimple(0x8c, Fun.CONV,     "f2l");
    public static final Simple F2D          = makeSimple(0x8d, Fun.CONV,     "f2d");
    public static final Simple D2I          = makeSimple(0x8e, Fun.CONV,     "d2i");
    public static final Simple D2L          = makeSimple(0x8f, Fun.CONV,     "d2l");
    public static final Simple D2F          = makeSimple(0x90, Fun.CONV,     "d2f");
    public static final Simple I2B          = makeSimple(0x91, Fun.CONV,     "i2b");
    public static final Simple I2C          = makeSimple(0x92, Fun.CONV,     "i2c");
    public static final Simple I2S          = makeSimple(0x93, Fun.CONV,     "i2s");
    public static final Simple LCMP         = makeSimple(0x94, Fun.ARITH,    "lcmp");
    public static final Simple FCMPL        = makeSimple(0x95, Fun.CMP,      "fcmpl");
    public static final Simple FCMPG        = makeSimple(0x96, Fun.CMP,      "fcmpg");
    public static final Simple DCMPL        = makeSimple(0x97, Fun.CMP,      "dcmpl");
    public static final Simple DCMPG        = makeSimple(0x98, Fun.CMP,      "dcmpg");
    /**
     * The conditional branches use two-byte offsets and have no wide variant, so an offset they
     * reject makes Branch.genInstr throw.
     */
    public static final Branch IFEQ         = makeBranch(0x99, Fun.BRANCH,   "ifeq", 2);
    public static final Branch IFNE         = makeBranch(0x9a, Fun.BRANCH,   "ifne", 2);
    public static final Branch IFLT         = makeBranch(0x9b, Fun.BRANCH,   "iflt", 2);
    public static final Branch IFGE         = makeBranch(0x9c, Fun.BRANCH,   "ifge", 2);
    public static final Branch IFGT         = makeBranch(0x9d, Fun.BRANCH,   "ifgt", 2);
    public static final Branch IFLE         = makeBranch(0x9e, Fun.BRANCH,   "ifle", 2);
    public static final Branch IF_ICMPEQ   = makeBranch( 0x9f, Fun.BRANCH,   "if_icmpeq", 2);
    public static final Branch IF_ICMPNE   = makeBranch( 0xa0, Fun.BRANCH,   "if_icmpne", 2);
    public static final Branch IF_ICMPLT   = makeBranch( 0xa1, Fun.BRANCH,   "if_icmplt", 2);
    public static final Branch IF_ICMPGE   = makeBranch( 0xa2, Fun.BRANCH,   "if_icmpge", 2);
    public static final Branch IF_ICMPGT   = makeBranch( 0xa3, Fun.BRANCH,   "if_icmpgt", 2);
    public static final Branch IF_ICMPLE   = makeBranch( 0xa4, Fun.BRANCH,   "if_icmple", 2);
    public static final Branch IF_ACMPEQ   = makeBranch( 0xa5, Fun.BRANCH,   "if_acmpeq", 2);
    public static final Branch IF_ACMPNE   = makeBranch( 0xa6, Fun.BRANCH,   "if_acmpne", 2);
    /**
     * GOTO and JSR are the only Branch constants that Branch.genInstr redirects, to GOTO_W and
     * JSR_W.
     */
    public static final Branch GOTO         = makeBranch(0xa7, Fun.BRANCH,   "goto", 2);
    public static final Branch JSR          = makeBranch(0xa8, Fun.BRANCH,   "jsr", 2);
    /**
     * RET is registered as an Lvar, so it gets the index check and the WIDE fallback rather than a
     * builder of its own.
     */
    public static final Lvar   RET          = makeLvar(  0xa9, Fun.RET,      "ret");
    /**
     * The two switch opcodes are plain InstrInfo objects created through make. Only their stream
     * parsers exist, using the switch factories named here.
     */
    public static final InstrInfo TABLESWITCH = make(    0xaa, Fun.SWITCH,   "tableswitch", InstrCodeVarTableswitch.FACT);
    public static final InstrInfo LOOKUPSWITCH = make(   0xab, Fun.SWITCH,   "lookupswitch", InstrCodeVarLookupswitch.FACT);
    public static final Simple IRETURN      = makeSimple(0xac, Fun.RETURN,   "ireturn");
    public static final Simple LRETURN      = makeSimple(0xad, Fun.RETURN,   "lreturn");
    public static final Simple FRETURN      = makeSimple(0xae, Fun.RETURN,   "freturn");
    public static final Simple DRETURN      = makeSimple(0xaf, Fun.RETURN,   "dreturn");
    public static final Simple ARETURN      = makeSimple(0xb0, Fun.RETURN,   "areturn");
    public static final Simple RETURN       = makeSimple(0xb1, Fun.RETURN,   "return");
    /**
     * The field and invoke opcodes use two-byte indexes and have no wider form, so an oversized
     * index makes Const.genInstr throw.
     */
    public static final Const  GETSTATIC    = makeConst( 0xb2, Fun.LOAD,     "getstatic", 2);
    public static final Const  PUTSTATIC    = makeConst( 0xb3, Fun.STORE,    "putstatic", 2);
    public static final Const  GETFIELD     = makeConst( 0xb4, Fun.LOAD,     "getfield", 2);
    public static final Const  PUTFIELD     = makeConst( 0xb5, Fun.STORE,    "putfield", 2);
    public static final Const  INVOKEVIRTUAL = makeConst(0xb6, Fun.CALL,      "invokevirtual", 2);
    public static final Const  INVOKESPECIAL = makeConst(0xb7, Fun.CALL,      "invokespecial", 2);
    public static final Const  INVOKESTATIC = makeConst( 0xb8, Fun.CALL,      "invokestatic", 2);
    /**
     * Registered as II, so its builder checks both the constant index and the literal byte.
     */
    public static final II     INVOKEINTERFACE = makeII( 0xb9, Fun.CALL,      "invokeinterface");
    public static final Simple XXXUNUSEDXXX1 = makeSimple(0xba, Fun.MISC,      "xxxunusedxxx1");
    public static final Const  NEW          = makeConst( 0xbb, Fun.MISC,     "new", 2);
    /**
     * NEWARRAY is a one-byte Lit without a redirect, unlike BIPUSH.
     */
    public static final Lit    NEWARRAY     = makeLit(   0xbc, Fun.MISC,     "newarray", 1);
    public static final Const  ANEWARRAY    = makeConst( 0xbd, Fun.MISC,     "anewarray", 2);
    public static final Simple ARRAYLENGTH  = makeSimple(0xbe, Fun.MISC,     "arraylength");
    public static final Simple ATHROW       = makeSimple(0xbf, Fun.MISC,     "athrow");
    public static final Const  CHECKCAST    = makeConst( 0xc0, Fun.MISC,     "checkcast", 2);
    public static final Const  INSTANCEOF   = makeConst( 0xc1, Fun.MISC,     "instanceof", 2);
    public static final Simple MONITORENTER = makeSimple(0xc2, Fun.MISC,     "monitorenter");
    public static final Simple MONITOREXIT  = makeSimple(0xc3, Fun.MISC,     "monitorexit");
    /**
     * The target of every Lvar and Iinc fallback.
     */
    public static final Wide   WIDE         = makeWide(  0xc4, Fun.WIDE,     "wide");
    /**
     * Registered as Mna, with checks on both the constant index and the literal byte.
     */
    public static final Mna    MULTIANEWARRAY = makeMna( 0xc5, Fun.MISC,     "multianewarray");
    public static final Branch IFNULL       = makeBranch(0xc6, Fun.BRANCH,   "ifnull", 2);
    public static final Branch IFNONNULL    = makeBranch(0xc7, Fun.BRANCH,   "ifnonnull", 2);
    /**
     * Four-byte offsets, selected by offsetLen 4 in makeBranch.
     */
    public static final Branch GOTO_W       = makeBranch(0xc8, Fun.BRANCH,   "goto_w", 4);
    public static final Branch JSR_W        = makeBranch(0xc9, Fun.BRANCH,   "jsr_w", 4);
    public static final Simple BREAKPOINT   = makeSimple(0xca, Fun.MISC,     "breakpoint");

    /**
     * Opcodes 0xcb through 0xe4 form a contiguous run of Intern descriptors. They can be parsed
     * with the unknown-format factory, but they cannot be built from values.
     */
    public static final Intern LDC_Q            = makeIntern(0xcb, Fun.INTERN,    "ldc_quick");
    public static final Intern LDC_W_Q          = makeIntern(0xcc, Fun.INTERN,    "ldc_w_quick");
    public static final Intern LDC2_W_Q         = makeIntern(0xcd, Fun.INTERN,    "ldc2_w_quick");
    public static final Intern GETFIELD_Q       = makeIntern(0xce, Fun.INTERN,    "getfield_quick");
    public static final Intern PUTFIELD_Q       = makeIntern(0xcf, Fun.INTERN,    "putfield_quick");
    public static final Intern GETFIELD2_Q      = makeIntern(0xd0, Fun.INTERN,    "getfield2_quick");
    public static final Intern PUTFIELD2_Q      = makeIntern(0xd1, Fun.INTERN,    "putfield2_quick");
    public static final Intern GETSTATIC_Q      = makeIntern(0xd2, Fun.INTERN,    "getstatic_quick");
    public static final Intern PUTSTATIC_Q      = makeIntern(0xd3, Fun.INTERN,    "putstatic_quick");
    public static final Intern GETSTATIC2_Q     = makeIntern(0xd4, Fun.INTERN,    "getstatic2_quick");
    public static final Intern PUTSTATIC2_Q     = makeIntern(0xd5, Fun.INTERN,    "putstatic2_quick");
    public static final Intern INVVIRTUAL_Q     = makeIntern(0xd6, Fun.INTERN,    "invokevirtual_quick");
    public static final Intern INVNONVIRTUAL_Q  = makeIntern(0xd7, Fun.INTERN,    "invokenonvirtual_quick");
    public static final Intern INVSUPER_Q       = makeIntern(0xd8, Fun.INTERN,    "invokesuper_quick");
    public static final Intern INVSTATIC_Q      = makeIntern(0xd9, Fun.INTERN,    "invokestatic_quick");
    public static final Intern INVINTERFACE_Q   = makeIntern(0xda, Fun.INTERN,    "invokeinterface_quick");
    public static final Intern INVVIRTUALOBJ_Q  = makeIntern(0xdb, Fun.INTERN,    "invokevirtualobject_quick");
    public static final Intern RESERVED_1       = makeIntern(0xdc, Fun.INTERN,    "[reserved1]");
    public static final Intern NEW_Q            = makeIntern(0xdd, Fun.INTERN,    "new_quick");
    public static final Intern ANEWARRAY_Q      = makeIntern(0xde, Fun.INTERN,    "anewarray_quick");
    public static final Intern MULTIANEWARRAY_Q = makeIntern(0xdf, Fun.INTERN,    "multianewarray_quick");
    public static final Intern CHECKCAST_Q      = makeIntern(0xe0, Fun.INTERN,    "checkcast_quick");
    public static final Intern INSTANCEOF_Q     = makeIntern(0xe1, Fun.INTERN,    "instanceof_quick");
    public static final Intern INVVIRTUAL_W_Q   = makeIntern(0xe2, Fun.INTERN,    "invokevirtual_w_quick");
    public static final Intern GETFIELD_W_Q     = makeIntern(0xe3, Fun.INTERN,    "getfield_w_quick");
    public static final Intern PUTFIELD_W_Q     = makeIntern(0xe4, Fun.INTERN,    "putfield_w_quick");

    /**
     * These two are registered as Simple rather than Intern, so genInstr() builds a zero-operand
     * instruction for them even though their category is INTERN.
     */
    public static final Simple IMPDEP1      = makeSimple(0xfe,  Fun.INTERN,   "imdep1");
    public static final Simple IMPDEP2      = makeSimple(0xff,  Fun.INTERN,   "imdep2");
}
