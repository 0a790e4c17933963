/*
 * Describes, for the instrumentation hook machinery, which CallContext members instrumented code
 * must call. The constructor passes the superclass the CallContext class name, a constructor
 * descriptor (int, three Strings, an Object), the ARG_POLICYFILTER argument, and the method infos
 * for <init> and setTarget. The three overrides build descriptors per field type: setResult,
 * getNext<TypeName>Arg and addArg. The private helpers turn a FieldDescriptor into a JVM type
 * descriptor or type name, and throw InvalidDescriptorException when no mapping exists.
 */
package com.minezo.iwss.jscan.instrument;

import com.minezo.datahandlers.java.instrument.FieldDescriptor;
import com.minezo.datahandlers.java.instrument.InvalidDescriptorException;
import com.minezo.datahandlers.java.instrument.MethodInfo;
import com.minezo.datahandlers.java.instrument.MethodInvocationHookInfo;
import com.minezo.iwss.jscan.runtime.CallContext;

public class CallContextAcc extends MethodInvocationHookInfo {
    public static final MethodInfo INFO_INIT
            = new MethodInfo(CallContext.FULLNAME,
                             "<init>",
                             "(ILjava/lang/String;"
                             + "Ljava/lang/String;"
                             + "Ljava/lang/String;"
                             + "Ljava/lang/Object;)V");

    public static final MethodInfo INFO_SETTARGET
            = new MethodInfo(CallContext.FULLNAME,
                             "setTarget",
                           "(Ljava/lang/Object;)V");

    public CallContextAcc() {
        // This descriptor repeats the one in INFO_INIT and must stay identical to it, or the
        // hooked constructor and the described <init> would disagree.
        super(CallContext.FULLNAME,
              "(ILjava/lang/String;"
              + "Ljava/lang/String;"
              + "Ljava/lang/String;"
              + "Ljava/lang/Object;)V",
              CallContext.ARG_POLICYFILTER,
              INFO_INIT,
              INFO_SETTARGET);
    }

    @Override
    public MethodInfo makeSetResultInfo(FieldDescriptor fds)
            throws InvalidDescriptorException {
        String desc = getTypeDescriptor(fds);
        // Object results are set through a void-returning setResult.
        String ret = ("Ljava/lang/Object;" != desc)
                      ? desc : "V";
        return new MethodInfo(CallContext.FULLNAME,
                              "setResult",
                              "(" + desc + ")" + ret);
    }

    @Override
    public MethodInfo makeGetNextInfo(FieldDescriptor fds)
            throws InvalidDescriptorException {
        // As with setResult, an Object descriptor is turned into a void return. Every other type
        // is returned as itself.
        String retdesc = getTypeDescriptor(fds);
        if ("Ljava/lang/Object;" == retdesc) {
            // Object arguments are fetched through a void-returning getter.
            retdesc = "V";
        }
        String typeName = getTypeName(fds);
        // The method name carries the type name from getTypeName, so each argument type maps to
        // its own getter on CallContext.
        String name = "getNext" + typeName + "Arg";
        return new MethodInfo(CallContext.FULLNAME, name, "()" + retdesc);
    }

    @Override
    public MethodInfo makeAddArgInfo(FieldDescriptor fds)
            throws InvalidDescriptorException {
        String desc = getTypeDescriptor(fds);
        // addArg takes one value of the field's type and returns CallContext. For a descriptor D
        // the signature is "(D)L" + FULLNAME + ";", so calls can be chained.
        return new MethodInfo(CallContext.FULLNAME,
                              "addArg",
                              "(" + desc + ")L" + CallContext.FULLNAME + ';');
    }

    // ------------------------------------
    // Private helpers
    private static String getTypeDescriptor(FieldDescriptor fds)
            throws InvalidDescriptorException {
        int type = getType(fds);
        // A null result means the type code has no descriptor. It is reported as an
        // InvalidDescriptorException that carries the descriptor's text.
        String ret = FieldDescriptor.getTypeDescriptor(type);
        if (null == ret) {
            throw new InvalidDescriptorException(fds.toString());
        }
        return ret;
    }

    private static String getTypeName(FieldDescriptor fds)
            throws InvalidDescriptorException {
        int type = getType(fds);
        String ret = FieldDescriptor.getTypeName(type);
        if (null == ret) {
            throw new InvalidDescriptorException(fds.toString());
        }
        return ret;
    }

    // Arrays are mapped to a fixed type code.
    private static int getType(FieldDescriptor fds) {
        // Because of this mapping, every array gets the same descriptor and type name, whatever
        // its element type.
        return fds.isArray() ? 6 : fds.getType();
    }
}
