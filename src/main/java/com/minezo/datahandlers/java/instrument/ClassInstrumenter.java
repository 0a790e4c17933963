/*
 * Rewrites a parsed class file in place so that method calls picked by a policy are either
 * redirected to a static replacement or wrapped in pre- and post-filter calls through a hook
 * object, and so that applet subclasses and static initializers call an applet hook with policy
 * and message strings. instrument picks the methods to visit and instrumentMethod edits each one's
 * instruction sequence. adjustMethodPC then writes the code back and moves every pc-based range
 * through an old-pc to new-pc map. The constant pool, the m_cpoolSym cache and the two lazily
 * added string indexes are shared by all methods, so each constant is added once per instrumenter.
 */
package com.minezo.datahandlers.java.instrument;

import com.minezo.datahandlers.java.JavaSLog;
import com.minezo.datahandlers.java.classfile.jasm.Instruction;
import com.minezo.datahandlers.java.classfile.jasm.InstructionMappingException;
import com.minezo.datahandlers.java.classfile.jasm.InstructionSequence;
import com.minezo.datahandlers.java.classfile.jasm.InvalidInstructionException;
import com.minezo.datahandlers.java.classfile.jasm.instr.HasConstIdx;
import com.minezo.datahandlers.java.classfile.jasm.instr.InstrInfo;
import com.minezo.datahandlers.java.classfile.jparser.Attributes;
import com.minezo.datahandlers.java.classfile.jparser.ClassFile;
import com.minezo.datahandlers.java.classfile.jparser.ConstantPool;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.jparser.Method;
import com.minezo.datahandlers.java.classfile.jparser.Methods;
import com.minezo.datahandlers.java.classfile.jparser.attribute.CodeAttribute;
import com.minezo.datahandlers.java.classfile.jparser.attribute.ExceptionsAttribute;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfo;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoMethodRef;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoRef;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassInstrumenter {
    private final ClassFile m_cfile;
    private final ClassInstrumenterContext m_ciCtx;
    private final MethodInvocationHookInfo m_methodHookInfo;
    private final ConstantPool m_cpool;
    
    /** map keys created from constant pool symbols to constant pool indexes,
     * e.g. method refs "M#ClassName#methodname#desc" */    
    private final Map<String, Integer>m_cpoolSym = new HashMap<String, Integer>();
    /**
     * True when the direct superclass is java/applet/Applet or javax/swing/JApplet; only then do
     * constructors receive the applet hook call.
     */
    private final boolean m_classIsDirectAppletSubclass; 

    /**
     * Constant pool index of the policy string, or -1 until initPolicyAndMsgs adds it; it stays -1
     * when the context has no policy string, and ACONST_NULL is then pushed in its place.
     */
    private int m_propsConstIndex = -1;
    private int m_msgsConstIndex = -1;
    
    public ClassInstrumenter(ClassFile cfile, ClassInstrumenterContext ciCtx) {
        m_cfile = cfile;
        m_ciCtx = ciCtx;
        m_methodHookInfo = m_ciCtx.getMethodInvocationHookInfo();
        m_cpool = cfile.getConstPool();
        m_classIsDirectAppletSubclass = isDirectAppletSubclass(m_cfile);
    }

    public boolean instrument() throws InstrumentException, InvalidInstructionException, 
        InvalidDescriptorException, InstructionMappingException, MalformedClassFileException {
        
        // A class-wide prescan: when no method ref in the pool matches the policy, a method is
        // visited only if it is a qualifying static initializer or an applet-subclass constructor.
        final boolean doInstrument = needInstrument();
        boolean anyInstrumented = false;
        
        Methods mds = m_cfile.getMethods();        
        ConstantPool cp = m_cfile.getConstPool();
        int methodIdx = 0; 
        while(methodIdx < mds.getCount()){
            Method md = mds.getMethod(methodIdx);
            
            if(doInstrument 
                    || (isStaticInitializer(md) && checkStaticInit(md, cp))
                    || (m_classIsDirectAppletSubclass && isConstructor(md))) {
                
                // An exception from any method ends the loop; methods visited before it keep their
                // edits, since all of them are made in place.
                anyInstrumented |= instrumentMethod(md);
            }
            ++methodIdx;
        }      
        return anyInstrumented;
    }

    private boolean needInstrument() {
        List<ConstInfoMethodRef> methodrefs = m_cpool.getMethodRefs();
        for (ConstInfoMethodRef cimr : methodrefs) {
            // The policy is asked with an empty class name, opcode 0, index -1 and a null method,
            // so only the method ref itself can decide; a match for any ref means every method is
            // scanned.
            if (null != m_ciCtx.getAction("", 0, cimr, -1, null )) {
                return true;
            }
        }        
        return false;
    }

    private boolean instrumentMethod(Method md) throws InstrumentException,InvalidInstructionException,
        InstructionMappingException, InvalidDescriptorException, MalformedClassFileException {
        
        // Methods without code, such as abstract ones, are left unchanged.
        CodeAttribute ca = md.getCodeAttribute();
        if (null == ca) {
            return false;
        }
        InstructionSequence is = ca.getInstructions();
        
        /* collect pc mapping for finding changed branch targets later: */
        final Map<Instruction, Integer>  oldInstrToPcMap = is.getInstrToPcMap();
        
        /* init map of old to replaced instructions. may be used in instrumentInstrSeq */
        Map<Instruction, Instruction> oldInstrToNewInstrMap = new HashMap<Instruction, Instruction>();
        
        boolean instrumented = instrumentInstrSeq(md, ca, is, oldInstrToNewInstrMap);
        
        // The applet hook goes right after the superclass constructor call in constructors, and at
        // index 0 in a static initializer, where there is no this to pass.
        if(m_classIsDirectAppletSubclass && isConstructor(md)) { 
            instrumented |= initInstrumentationSessionInstance(ca, is, true, false);
                
        } else if(isStaticInitializer(md)) {
            instrumented |= initInstrumentationSessionInstance(ca, is, false, true);
        }         
        // When nothing changed, the code attribute is not refreshed, so the method keeps its
        // parsed bytes.
        if (!instrumented) {
            return false;
        }
        
        Map<Integer,Integer> newPcToPcMap = adjustMethodPC(ca, is, oldInstrToNewInstrMap, oldInstrToPcMap);

        ExceptionsAttribute ea = md.getExceptionsAttribute();
        if (null != ea) {
            // The method's Exceptions attribute is passed the same old-to-new pc map as the code's
            // own attributes.
            ea.relocPc(newPcToPcMap);
        }

        return true;
    }

    /**
     * Each string is added at most once per instrumenter; a null string from the context leaves
     * its index at -1 on every call.
     */
    private void initPolicyAndMsgs() {
        if (-1 == m_propsConstIndex) {
            m_propsConstIndex = addStringConstant(m_ciCtx.getAppletPolicy());
        }
        if (-1 == m_msgsConstIndex) {
            m_msgsConstIndex = addStringConstant(m_ciCtx.getAppletMsgs());
        }
    }
    
    private Map<Integer, Integer> adjustMethodPC(CodeAttribute ca, InstructionSequence is, 
            Map<Instruction, Instruction> oldInstrToNewInstrMap,
            Map<Instruction, Integer> oldInstrToPcMap )
        throws InstructionMappingException, MalformedClassFileException {

        /* adjust branch targets */
        is.adjustTargets(oldInstrToNewInstrMap);
        
        /* save code length for later */
        long oldCodeLength = ca.getCodeLength();
        
        /* get pc mapping for finding instrumented branch targets */
        Map<Instruction, Integer>  newInstrToPcMap = is.getInstrToPcMap();

        /* update code attribute with new code */ 
        ca.refreshInstructions(is);

        /* map from old hash of pc's to new hash of pc's  */       
        Map<Integer, Integer> newPcToPcMap = mergeHash(oldInstrToPcMap, newInstrToPcMap, oldInstrToNewInstrMap);

        /* map from old end-of-code pos to new */
        newPcToPcMap.put((int)oldCodeLength, (int)ca.getCodeLength()); 

        /* map attribute ranges */
        Attributes a = ca.getAttributes();
        for(int l=0; l < a.getCount(); l++){
            a.getAttribute(l).relocPc(newPcToPcMap);
        }
        return newPcToPcMap;
    }
    
    /**
     * Builds old pc -> new pc by following each old instruction to its replacement, if any. For
     * example, a filtered invoke at old pc 10 maps to the pc of its first pre-filter instruction,
     * so ranges that started at the call now cover the hook code.
     */
    private Map<Integer, Integer> mergeHash(Map<Instruction, Integer> oldInstrToPc,
            Map<Instruction, Integer> newInstrToPc,
            Map<Instruction, Instruction> instrToInstr) {
        Map<Integer, Integer> newPcToPc = new HashMap<Integer, Integer>();
       
        for(Instruction oldInstr : oldInstrToPc.keySet()){
            int oldPc = oldInstrToPc.get(oldInstr);

            Instruction mapInstr = instrToInstr.get(oldInstr);
            if(mapInstr == null){
                mapInstr = oldInstr;
            }
            int newPc = newInstrToPc.get(mapInstr);
            if(newPc != -1){ /* skip pc's of deleted instructions */
                newPcToPc.put(oldPc, newPc);
            }
        }
        return newPcToPc;
    }    
    
    private int addStringConstant(String constStr) {
        if (constStr == null) {
            return -1;
        }
        // Returns the index given by addConst; a null string yields -1 so callers push null
        // instead.
        return m_cpool.addConst(ConstInfoString.FACT.make(m_cpool, constStr));
    }         
    
    /**
     * Scans every invoke, asks the policy with the real class name, opcode, index and method, and
     * edits the sequence in place, recording each old invoke in oldInstrToNewInstrMap for later pc
     * relocation. It returns true if any call was replaced or filtered.
     */
    private boolean instrumentInstrSeq(Method md, CodeAttribute ca, InstructionSequence is,
            Map<Instruction, Instruction> oldInstrToNewInstrMap) 
        throws InvalidDescriptorException, InstructionMappingException, 
        InstrumentException, InvalidInstructionException, MalformedClassFileException {   
        
        final boolean isConstructor = isConstructor(md);
        // Inside a constructor, this is uninitialized until the superclass constructor has been
        // called, so the hook object receives null until then.
        boolean thisObjectValid = !isConstructor; // will be valid for static 
        boolean replaced = false;
        boolean filtered = false;
        
        // Threaded through every InstrAccum of this method, so temp slots above the context slot
        // are counted over all filtered calls.
        int maxTempLocals = 0;
        
        /* account max stack size for invoked methods */
        int maxInvokeArgs = 0;
        
        for (int ii = 0; ii < is.getCount(); ii++) {
            
            Instruction curInstr = is.getInstruction(ii);
            int opcode = curInstr.getOpcode();
            // Only invokespecial, invokevirtual and invokestatic are examined.
            if (!isInvokeOpcode(curInstr.getInfo())) {
                continue;
            }

            int cpi = curInstr.getConstantPoolIdx();
            if (-1 == cpi) { 
                continue;
            }
                        
            ConstInfoMethodRef mref = ConstInfoMethodRef.get(m_cpool, cpi);
            
            /* decide what to do with this method-ref: */
            InstrAction act = m_ciCtx.getAction(m_cfile.getClassName(), opcode, mref, ii, md); 
            if (act == null ) {
                // no action for this invoke; only the constructor check below applies
            } else if (act instanceof InstrActionReplace ) {
                
                InstrActionReplace replaceAction = (InstrActionReplace) act; 
                replaced = true;
                
                MethodInfo metInfo = replaceAction.getRepFunc();                
                int constIdx = getMethodConstIndex(metInfo);
                Instruction newInstr = InstrInfo.INVOKESTATIC.genInstr(constIdx);
                // The replacement is always an INVOKESTATIC of the method named by the action,
                // whatever the original opcode was.
                is.replaceAtPos(ii, newInstr);
                // Lets branch targets and pc ranges that named the old invoke follow the new
                // instruction.
                oldInstrToNewInstrMap.put(curInstr, newInstr);
                
            } else if(act instanceof InstrActionFilter ) {
                
                InstrActionFilter filterAction = (InstrActionFilter) act; 
                filtered = true;
                
                // definition of method, not of this specific invocation  
                MethodDescriptor mds = new MethodDescriptor(mref.getRefDesc());
                
                /* *** 1. make pre-invoke instructions: *** */
                
                InstrAccum preAccum = new InstrAccum(maxTempLocals, m_cpool, m_cpoolSym);
                // The context object is stored at the original max_locals, the first slot no
                // existing code uses; max_locals is raised only after the loop, so every filtered
                // call in this method gets the same slot.
                doPre(mref, mds, filterAction, ca.getMaxLocals(), preAccum, md, opcode, thisObjectValid);

                maxTempLocals = preAccum.getMaxTempLocals();
                InstructionSequence pre = preAccum.getInstructions();
                    
                int prelen = pre.getCount();
                
                // first instruction of new instruction sequence
                Instruction newInstr = pre.getInstruction(0);
                
                //insert pre before current instruction:
                is.insertAtPos(ii, pre);
                // ii now points at the original invoke again; for example, an invoke at 7 with 12
                // pre instructions moves to 19.
                ii+= prelen; // adjust main loop index
                // The old invoke maps to the first pre instruction, so jumps to the call also run
                // the pre-filter.
                oldInstrToNewInstrMap.put(curInstr, newInstr);
                
                maxInvokeArgs = preAccum.getMaxInvokeArgs();
                              
                /* *** 2. make post-invoke instructions: *** */
                
                InstrAccum postAccum = new InstrAccum(maxTempLocals, m_cpool, m_cpoolSym);
                doPost( mref, mds, filterAction, ca.getMaxLocals(), postAccum);
                
                // post-instructions start after method invoke
                maxTempLocals = postAccum.getMaxTempLocals();
                InstructionSequence post = postAccum.getInstructions();
                
                int postlen = post.getCount();
                // After post is inserted, ii lands on its last instruction and the loop increment
                // moves to the next original instruction, so the hook's own invokes are never
                // offered to the policy.
                is.insertAtPos(ii + 1, post);
                ii += postlen; // adjust main loop index
                
                maxInvokeArgs = Math.max(postAccum.getMaxInvokeArgs(), maxInvokeArgs);
            }
            
            // Only a constructor call on the direct superclass marks this as valid; calls to other
            // constructors leave the flag unchanged.
            if (isConstructor && !thisObjectValid 
                    && mref.getClassName().equals(m_cfile.getSuperClassName())
                    && isConstructorRef(mref)) { 
                
                thisObjectValid = true; // constructor has valid this pointer
            }
        }
        
        // max_locals must cover the context slot, hence +1, plus every temp slot counted in
        // maxTempLocals.
        if (filtered) {
            ca.adjustMaxStack(maxInvokeArgs);
            ca.adjustMaxLocals(maxTempLocals +1);
        }

        return (replaced || filtered);
    }

    /**
     * Builds the code run before a filtered invoke. A hook object is created and each argument is
     * moved off the stack into it, last argument first, and the object is stored in the context
     * slot. The receiver is then handled by the kind of call, the arguments are pushed back first
     * to last, and the pre-filter is called. Array temp slots are claimed in reverse order and
     * released in forward order, so they behave as a stack.
     */
    private void doPre(ConstInfoMethodRef mref, MethodDescriptor mds,
            InstrActionFilter action, int contextVarIndex, InstrAccum preAccum,
            Method md, int opcode, boolean thisObjectValid) throws InvalidInstructionException, 
            InvalidDescriptorException, InstrumentException {
        
        hookCtxInsertNewInstance(preAccum, md, mref, opcode, thisObjectValid);
        
        List<FieldDescriptor> args = mds.getArgs();
        for (int jj = args.size()-1; jj >= 0; jj--) {
            FieldDescriptor fds = args.get(jj);
            hookCtxInsertCallAddArg(preAccum, fds, contextVarIndex);
        }
        
        hookCtxInsertStoreRef(preAccum, contextVarIndex);
        if (opcode == InstrInfo.INVOKESTATIC.opcode) {
            // For a static call there is no receiver under the context, so the context copy is
            // simply dropped.
            hookCtxFinishForStatic(preAccum); 
            
        } else if (isConstructorRef(mref)) {
            // For a constructor call such as new, dup, args, invokespecial, the stack is [obj,
            // obj, ctx]; POP and DUP leave [obj, obj, obj], and the extra copy survives the invoke
            // for hookCtxInsertCallSetTargetPost.
            hookCtxFinishForConstructor(preAccum);
            
        } else {
            hookCtxInsertCallSetTargetPre(preAccum, contextVarIndex);
        }
        
        for (FieldDescriptor fds : args) {
            hookCtxInsertCallGetNextArg(preAccum, fds, contextVarIndex);
        }
        hookCtxInsertCallHook(preAccum, action.getPreFilter(), contextVarIndex);
        
        // Every array temp claimed in the argument loop must have been released by the matching
        // getNext step.
        preAccum.assertClearTempObjIndex();
    }

    private void doPost(ConstInfoMethodRef mref, MethodDescriptor mds,
            InstrActionFilter action, int contextVarIndex, InstrAccum postAccum) 
            throws InvalidInstructionException, InvalidDescriptorException, InstrumentException {
 
        // A constructor's target becomes usable only after the call, so it is passed to setTarget
        // here instead of in the pre code.
        if (isConstructorRef(mref)) {
            hookCtxInsertCallSetTargetPost(postAccum, contextVarIndex);
        } else {
           hookCtxInsertCallSetResult(postAccum, mds, contextVarIndex);
        }    
       
        hookCtxInsertCallHook(postAccum, action.getPostFilter(), contextVarIndex);
        postAccum.assertClearTempObjIndex();
    }

    private void hookCtxInsertNewInstance(InstrAccum accum, 
            Method md, ConstInfoMethodRef mref, int opcode, boolean thisObjectValid)
        throws InvalidInstructionException {

        accum.genInstr_NEW(m_ciCtx.getMethodInvocationHookInfo().getFullClassName());   //new hook object
        accum.genInstr_DUP();
        // The opcode is masked to 0..255 and pushed as a short constructor argument.
        accum.genInstr_SIPUSH((short)(opcode & 0xff));            // invoke opcode

        accum.genInstr_LDC(mref.getClassName());
        accum.genInstr_LDC(mref.getRefName());
        accum.genInstr_LDC(mref.getRefDesc());

        // An uninitialized this cannot be passed as an ordinary reference in JVM bytecode, so null
        // is used in static methods and before the superclass constructor call.
        if (!md.isSet(Method.ACC_STATIC) && thisObjectValid) {
            accum.genInstr_ALOAD_0(); // this
        } else {
            accum.genInstr_ACONST_NULL(); // null - static or this not yet initialized
        }
        accum.genInstr_INVOKESPECIAL(m_methodHookInfo.getConstructorInfo());  //hook object init
    }

    /*
     * [context, int|byte|short|long|char|boolean|array] =>
     * [invocation context to add to]
     */
    private void hookCtxInsertCallAddArg(InstrAccum accum, FieldDescriptor fds,
            int contextVarIndex) throws InvalidInstructionException, InvalidDescriptorException {

        // Arrays are forced to type 6 so they share one path whatever their element type.
        int type = fds.isArray() ? 6 : fds.getType();
        
        if (type == 6){
            accum.genInstr_SWAP(); 
            accum.genInstr_DUP();
            // The same array reference is pushed back later by hookCtxInsertCallGetNextArg from
            // this temp slot.
            accum.genInstr_ASTORE(contextVarIndex + accum.allocTempObjIndex()); //save ref for reuse

        } else if (type == 2 || type == 5){ // two-slot values
            // A two-slot value cannot be swapped, so DUP_X2 copies the context below it and POP
            // removes the copy on top, leaving [ctx, value].
            accum.genInstr_DUP_X2(); 
            accum.genInstr_POP();

        } else {
            accum.genInstr_SWAP(); 
        }
        accum.genInstr_INVOKEVIRTUAL(m_methodHookInfo.makeAddArgInfo(fds));
    }

    /*
     * [context]
     */
    private void hookCtxInsertStoreRef(InstrAccum accum, int contextVarIndex)
            throws InvalidInstructionException {
        
        accum.genInstr_DUP();
        accum.genInstr_ASTORE(contextVarIndex);
    }

    /*
     * [context, this] => [ context, this, context]
     */
    private void hookCtxInsertCallSetTargetPre(InstrAccum accum, int contextVarIndex)
            throws InvalidInstructionException {

        /* [refBefore] */
        int tempIdx = accum.allocTempObjIndex();

        // Stack [recv, ctx] becomes [ctx, recv], with recv also saved in a temp slot so it can be
        // pushed back after setTarget.
        accum.genInstr_SWAP();
        accum.genInstr_DUP();        
        accum.genInstr_ASTORE(contextVarIndex + tempIdx);

        /* [refAfter] */
        accum.genInstr_INVOKEVIRTUAL(m_methodHookInfo.getSetTargetInfo());
        accum.genInstr_ALOAD(contextVarIndex + tempIdx);
        accum.releaseTempObjIndex();
    }

    /*
     * [this] => []
     */
    private void hookCtxInsertCallSetTargetPost(InstrAccum accum, int contextVarIndex)
            throws InvalidInstructionException {
        // Stack [obj] becomes [ctx, obj] so that setTarget is invoked on the context with the now
        // initialized object.
        accum.genInstr_ALOAD(contextVarIndex);
        accum.genInstr_SWAP();
        accum.genInstr_INVOKEVIRTUAL(m_methodHookInfo.getSetTargetInfo());
    }

    /*
     * [obj, context] => [obj, obj]
     */
    private void hookCtxFinishForConstructor(InstrAccum accum) {
        accum.genInstr_POP();
        accum.genInstr_DUP();
    }

    /*
     * [context] => []
     */
    private void hookCtxFinishForStatic(InstrAccum accum){
        accum.genInstr_POP();
    }


    /*
     * [context] => [int|byte|short|long|char|boolean|array|this]<arg>
     */
    private void hookCtxInsertCallGetNextArg(InstrAccum accum, FieldDescriptor fds, int contextVarIndex)
            throws InvalidInstructionException, InvalidDescriptorException {

        int type = fds.isArray() ? 6 : fds.getType();
        
        if (type == 6){
            // Pushes the array reference saved by hookCtxInsertCallAddArg for this argument and
            // frees its slot.
            accum.genInstr_ALOAD(contextVarIndex + accum.getTempObjIndex()); /* allocated in hookCtxInsertCallAddArg */
            accum.releaseTempObjIndex(); 
        }
        
        accum.genInstr_ALOAD(contextVarIndex);
        accum.genInstr_INVOKEVIRTUAL(m_methodHookInfo.makeGetNextInfo(fds));
    }

    /*
     * [context] => []
     */
    private void hookCtxInsertCallHook(InstrAccum accum, MethodInfo filterMethod, int contextVarIndex)
            throws InvalidInstructionException, InstrumentException {
        // Every filter method must have exactly the descriptor the hook info expects, because each
        // one is called with only the context object.
        if (!filterMethod.getDesc().equals(m_ciCtx.getMethodInvocationHookInfo().getFilterArgDef())) {
            throw new InstrumentException("wrong descriptor of filter method: " + filterMethod.getDesc());
        }
           
        accum.genInstr_ALOAD(contextVarIndex);
        accum.genInstr_INVOKESTATIC(filterMethod);
    }

    /*
     * [context, value] => [] where value: int|byte|short|long|char|boolean|array
     * for no-result functions is omitted
     */
    private void hookCtxInsertCallSetResult(InstrAccum accum, MethodDescriptor mds, int contextVarIndex)
            throws InvalidInstructionException, InvalidDescriptorException {
       
        FieldDescriptor fds = mds.getRetType();
        int type = fds.isArray() ? 6 : fds.getType();

        // Returns without emitting anything for type 9, so such calls get no setResult.
        if (type == 9) { 
            return;
        }
        
        accum.genInstr_ALOAD(contextVarIndex);
        
        if (type == 6){
            // An array result is saved in a temp slot around setResult and pushed back afterwards,
            // so the caller's code still finds it on the stack.
            int tempIdx = accum.allocTempObjIndex();
            accum.genInstr_SWAP();
            accum.genInstr_DUP();
            accum.genInstr_ASTORE(contextVarIndex + tempIdx);
            accum.genInstr_INVOKEVIRTUAL(m_methodHookInfo.makeSetResultInfo(mds.getRetType()));
            accum.genInstr_ALOAD(contextVarIndex + tempIdx); 
            accum.releaseTempObjIndex();

        } else {
            if (type == 2 || type == 5) { // two-slot values
                accum.genInstr_DUP_X2(); 
                accum.genInstr_POP();
            } else {
                accum.genInstr_SWAP();
            }
            accum.genInstr_INVOKEVIRTUAL(m_methodHookInfo.makeSetResultInfo(mds.getRetType()));
        }
    }

    /* helpers */
    
    private static boolean isInvokeOpcode(InstrInfo op) {
        // Leaves out invokeinterface and invokedynamic.
        return op == InstrInfo.INVOKESPECIAL || op == InstrInfo.INVOKEVIRTUAL || op == InstrInfo.INVOKESTATIC;
    }

    private int getMethodConstIndex(MethodInfo metInfo) {
          return getMethodConstIndex(metInfo.getClassName(), metInfo.getMethod(), metInfo.getDesc());
    }

    /**
     * Methodref indexes are cached by key, for example "M#a/B#run#()V", so repeated replacement or
     * hook calls add each class, name and descriptor triple to the pool only once.
     */
    private int getMethodConstIndex(String className, String methodName, String desc) {
        String key = "M#"+className + "#" + methodName + "#" + desc;
        if (m_cpoolSym.containsKey(key)) {
            return m_cpoolSym.get(key).intValue();
        }
        
        ConstInfoRef mref = ConstInfoMethodRef.FACT.make(m_cpool, className, methodName,  desc);
        int ret = m_cpool.addConst(mref); 
        m_cpoolSym.put(key, ret);
        return ret;
    }
   
    /**
     * returns index of instruction _after_ superclass constructor invocation
     * @param is : instruction sequence to process
     * @param isConstructor : whether a constructor is processed; otherwise 0 is returned
     * @return -1 for no superclass constructor invoke is found 
     */
    private int locateSuperclassConstructorInvoke(InstructionSequence is, boolean isConstructor) 
        throws InstructionMappingException, MalformedClassFileException {
        if (!isConstructor) {
            return 0; /* for static initializers are inserted instructions at begin of code */
        }
        
        // Returns the position after the first invokespecial of a superclass <init>; for example,
        // aload_0 then invokespecial java/applet/Applet.<init> gives 2. A constructor that never
        // calls a superclass constructor directly gets no applet hook.
        for (int ii = 0; ii < is.getCount(); ii++) {
            Instruction ins = is.getInstruction(ii);
            if (ins.getInfo() == InstrInfo.INVOKESPECIAL) {
                int cpi = ins.getConstantPoolIdx();
                if(-1 != cpi){
                    ConstInfoMethodRef mref = ConstInfoMethodRef.get(m_cpool, cpi);
                    if (mref.getClassName().equals(m_cfile.getSuperClassName()) && isConstructorRef(mref)) {
                        return ii + 1; /* found */
                    }   
                }
            }
        }
        return -1;
    }

    /**
     * Inserts the applet hook call at the located position, with this or null, the policy string
     * or null, and the messages string or null as its arguments. It then raises max stack and
     * reports the class to the context.
     */
    private boolean initInstrumentationSessionInstance(CodeAttribute ca, InstructionSequence is, 
            boolean isConstructor, boolean inStaticContext) 
        throws InstructionMappingException, InvalidInstructionException, MalformedClassFileException {
        
        // String constants are added before the position search, so they are in the pool even when
        // no hook is inserted.
        initPolicyAndMsgs();
        
        int ii = locateSuperclassConstructorInvoke(is, isConstructor); // here new instructions are inserted
        if (-1 == ii) {
            return false; // no superclass constructor invocation found
        }
        
        // This accumulator writes straight into the method's sequence at index ii, unlike the
        // filter accumulators, whose sequences are inserted afterwards.
        InstrAccum isAccum = new InstrAccum(is, m_cpool, m_cpoolSym, ii);
        
        // push parameters for the applet hook call
        if(inStaticContext){
            isAccum.genInstr_ACONST_NULL();                     // this or static
        } else {
            isAccum.genInstr_ALOAD_0();
        }
        if(m_propsConstIndex == -1){
            isAccum.genInstr_ACONST_NULL();                     // null or string const
        } else {
            isAccum.genInstr_LDC(m_propsConstIndex);
        }        
        if(m_msgsConstIndex == -1){
            isAccum.genInstr_ACONST_NULL();                     // null or string const
        } else {
            isAccum.genInstr_LDC(m_msgsConstIndex);
        }
        // call the applet hook
        MethodInfo mi = m_ciCtx.getAppletHookInfo();
        isAccum.genInstr_INVOKESTATIC(mi);        

        ca.adjustMaxStack(isAccum.getMaxInvokeArgs());
        m_ciCtx.reportAppletInstrumented(m_cfile.getClassName(), 
                m_propsConstIndex, m_msgsConstIndex, isConstructor, inStaticContext);
        return true;
    } 
    
    /**
     * A static initializer qualifies if any invoke matches the policy or calls a class outside the
     * java/ and javax/ packages; for example, invokestatic app/Util.init qualifies, while
     * java/lang/System.loadLibrary with no matching policy does not.
     */
    private boolean checkStaticInit(Method md, ConstantPool cp) {

        /* methods without code (e.g. abstract) */
        CodeAttribute ca = md.getCodeAttribute();
        if (null == ca) {
            return false;
        }

        try {
            InstructionSequence is = ca.getInstructions();

            int max = is.getCount();
            for (int ii = 0; ii < max; ii++) {
                Instruction curInstr = is.getInstruction(ii);            
                if (!isInvokeOpcode(curInstr.getInfo())) {
                    continue;
                }
                
                HasConstIdx hci = curInstr.getHasConstIdx();
                if (null == hci) {
                    continue;
                }
                ConstInfo ci = cp.getCI(hci.getConstantPoolIndex());
                // Refs that are not plain method refs, such as interface method refs, are skipped.
                if (null == ci || ConstInfo.Type.METHODREF != ci.getType()) {
                    continue;
                }
                ConstInfoMethodRef mr = (ConstInfoMethodRef)ci;
                if (null != m_ciCtx.getAction("", 0, mr, -1, null)) {
                    return true;
                }
                String clName = mr.getClassName();
                if(!(clName.startsWith("java/") || clName.startsWith("javax/"))){
                    return true;
                }
            }
            
        } catch (InvalidInstructionException e) {
            JavaSLog.loggers.warn.log("ClassInstrumenter#checkStaticInit: {0}", new Object[]{e});
            // Code that cannot be decoded is logged and treated as needing instrumentation.
            return true;
        } catch (InstructionMappingException e) {
            JavaSLog.loggers.warn.log("ClassInstrumenter#checkStaticInit: {0}", new Object[]{e});
            return true;
        }
        return false;
    }

    private static boolean isDirectAppletSubclass(ClassFile cfile) {
        return isAppletClass(cfile.getSuperClassName());      
    }

    private static boolean isAppletClass(String className) {
        if (null == className) {
            return false;
        }
        // Names are compared in internal form, with slashes.
        return (className.equals("java/applet/Applet") || className.equals("javax/swing/JApplet"));
    }

    static boolean isStaticInitializer(Method md) {
        return md.getName().equals("<clinit>");
    }
    
    static boolean isConstructor(Method md) {
        return md.getName().equals("<init>");
    }    

    static boolean isConstructorRef(ConstInfoMethodRef mref) {
        return mref.getRefName().equals("<init>");
    }
}
