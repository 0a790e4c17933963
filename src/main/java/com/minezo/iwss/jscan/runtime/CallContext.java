package com.minezo.iwss.jscan.runtime;

import java.util.Vector;

/** 
 * A CallContext captures all the up-front information available
 * about a single pending method invocation.  An instance of this
 * class is passed by the inlined method call rewrite filter to
 * all filters in the filter chain before the method is called
 */
public class CallContext implements RuntimeClassRef{

    /**
     * Slash-separated class name, used to build the JVM type descriptors below.
     */
    public static final String FULLNAME 
        = PolicyRuntime.classNameSlashNotation(CallContext.class);

    /**
     * Constructor descriptor matching (int opcode, String className, String methodName, String
     * desc, Object thisObject).
     */
    public static final String INIT_PARAMDEF =
        "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;)V";

    /**
     * Descriptor of a method taking one CallContext and returning void.
     */
    public static final String ARG_POLICYFILTER = "(L" + FULLNAME + ";)V";

    public static final String METH_INIT = "<init>";
    public static final String METH_SETTARGET = "setTarget";
    public static final String METH_ADDARG = "addArg";
    public static final String METH_SETRESULT = "setResult";
    public static final String METH_GETNEXT = "getNext";

    public static final String ARG = "Arg";

    /* JVM invoke opcodes */
    public static final int INVOKESPECIAL = 0xb7;
    public static final int INVOKEVIRTUAL = 0xb6;
    public static final int INVOKESTATIC = 0xb8;

    private int m_opcode;
    private String m_className;
    private String m_methodName;
    private String m_desc;

    private Object m_thisObject;

    private Vector m_args = new Vector();
    private Object m_target = null;
    private RuntimeValue m_result;
    private int m_argIdx = 0;

    // object to hold context information for filters
    // calls between setup and cleanup filters
    private Object m_context;

    /* This class is constructed from within the inlined
     * Java code, and is a special stub */
    public CallContext(int opcode, String className, String methodName, 
                       String desc, Object thisObject){
        m_opcode = opcode;
        m_className = className;
        m_methodName = methodName;
        m_desc = desc;
        m_thisObject = thisObject;
    }
    
    public String toString(){
        return "[" + m_opcode + "]" + m_className + "#" + m_methodName +  
            "(" + m_desc + ")"; 
    }

    public String getClassName(){
        return m_className;
    }

    public String getRefName(){
        return m_methodName;
    }
    public String getRefDesc(){
        return m_desc;
    }
    
    public Object getTarget(){
        return m_target;
    }

    public int getOpcode(){
        return m_opcode;
    }

    public RuntimeValue getResult(){
        return m_result;
    }

    public Object getThisObject(){
        return m_thisObject;
    }

    public Object getContext() {
        return m_context;
    }
    public void setContext(Object context) {
        m_context = context;
    }

    /** Called only from within the inlined Java code. The context target
     * is the Java object on which we will execute the method call.  
     * @see com.minezo.iwss.jscan.runtime.RuntimeClassRef
     */
    public void setTarget(Object target){
        m_target = target;
    }

    /** 
     * Add an argument to the call context.  This is called from the
     * commoned stub that captures call data.  The last arguments
     * added are the first arguments fetched.
     */
    public CallContext addArg(byte arg){
        m_args.addElement(new RuntimeValue(arg));
        return this;
    }
    public CallContext addArg(char arg){
        m_args.addElement(new RuntimeValue(arg));
        return this;
    }
    public CallContext addArg(double arg){
        m_args.addElement(new RuntimeValue(arg));
        return this;
    }
    public CallContext addArg(float arg){
        m_args.addElement(new RuntimeValue(arg));
        return this;
    }
    public CallContext addArg(int arg){
        m_args.addElement(new RuntimeValue(arg));
        return this;
    }
    public CallContext addArg(long arg){
        m_args.addElement(new RuntimeValue(arg));
        return this;
    }
    public CallContext addArg(Object arg){
        m_args.addElement(new RuntimeValue(arg));
        return this;
    }
    public CallContext addArg(short arg){
        m_args.addElement(new RuntimeValue(arg));
        return this;
    }
    public CallContext addArg(boolean arg){
        m_args.addElement(new RuntimeValue(arg));
        return this;
    }
    public CallContext addArg(RuntimeValue arg){
        m_args.addElement(arg);
        return this;
    }
    public int getNumArgs(){
        return m_args.size();
    }

    //--------- Method Arguments ---------------
    public void resetArgIdx(){
        m_argIdx = 0;
    }
    public byte getNextByteArg(){
        byte ret = getArg(m_argIdx).getByteValue();
        m_argIdx++;
        return ret;
    }
    public char getNextCharArg(){
        char ret = getArg(m_argIdx).getCharValue();
        m_argIdx++;
        return ret;
    }
    public double getNextDoubleArg(){
        double ret = getArg(m_argIdx).getDoubleValue();
        m_argIdx++;
        return ret;
    }
    public float getNextFloatArg(){
        float ret = getArg(m_argIdx).getFloatValue();
        m_argIdx++;
        return ret;
    }
    public int getNextIntArg(){
        int ret = getArg(m_argIdx).getIntValue();
        m_argIdx++;
        return ret;
    }
    public long getNextLongArg(){
        long ret = getArg(m_argIdx).getLongValue();
        m_argIdx++;
        return ret;
    }
    /**
     * Object arguments are skipped without returning a value; use getArg to read them.
     */
    public void getNextObjectArg(){
        m_argIdx++;
    }
    public short getNextShortArg(){
        short ret = getArg(m_argIdx).getShortValue();
        m_argIdx++;
        return ret;
    }
    public boolean getNextBoolArg(){
        boolean ret = getArg(m_argIdx).getBooleanValue();
        m_argIdx++;
        return ret;
    }

    /** 
     * Arguments are accessed through array slots 0 and above.  Array slot
     * 0 contains the value whose type signature is immediately preceding
     * the target signature.  Return RuntimeValues -- e.g. the runtime
     * value container class -- because CallContext is not an API for 
     * filter developers to use.
     */
    public RuntimeValue getArg(int idx){
        return (RuntimeValue) m_args.elementAt(m_args.size() - 1 - idx);
    }

    //--------- Affect Method Result ---------------
    public byte setResult(byte val){
        m_result = new RuntimeValue(val);
        return val;
    }
    public char setResult(char val){
        m_result = new RuntimeValue(val);
        return val;
    }
    public double setResult(double val){
        m_result = new RuntimeValue(val);
        return val;
    }
    public float setResult(float val){
        m_result = new RuntimeValue(val);
        return val;
    }
    public int setResult(int val){
        m_result = new RuntimeValue(val);
        return val;
    }
    public long setResult(long val){
        m_result = new RuntimeValue(val);
        return val;
    }
    public void setResult(Object val){
        m_result = new RuntimeValue(val);
    }
    public short setResult(short val){
        m_result = new RuntimeValue(val);
        return val;
    }
    public boolean setResult(boolean val){
        m_result = new RuntimeValue(val);
        return val;
    }
    public void setResult(RuntimeValue val){
        m_result = val;
    }
}
