/*
 * Lets the other runtime policies check calls made through reflection. Reflective Method.invoke
 * and Constructor.newInstance calls are turned into a CallContext that describes the direct call.
 * That context is then passed to the filter of the policy whose matchers accept the declaring
 * class. preFilter saves the translated context in a shared table keyed by the original context.
 * postFilter takes it back out, adds the real result or the new object, and dispatches it again.
 * postFilter does nothing for a context that preFilter did not store.
 */
package com.minezo.iwss.jscan.runtime;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

public final class ReflectionPolicyRuntime extends PolicyRuntime
{
    /*
     * Constants
     */
    public static final String FULLCLASSPATH = PolicyRuntime.classNameSlashNotation(ReflectionPolicyRuntime.class);
    public static final String NAME = "Reflection";
    public static final String PROP_PREFIX = "reflection";

    /**
     * Matchers for the identification of reflective Method and Constructor invocations.
     */
    public static final MethodRefMatcher.Set MATCHERS = new MethodRefMatcher.Set("java/lang/reflect/");

    /**
     * Descriptor of Method.invoke(Object, Object[]) returning Object; transformMethodContext reads
     * the receiver from argument 0 and the argument array from argument 1.
     */
    public static final MethodRefMatcher MATCH_METHOD = MATCHERS.make("java/lang/reflect/Method", "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
    /**
     * Descriptor of Constructor.newInstance(Object[]); its only argument, index 0, holds the
     * constructor arguments.
     */
    public static final MethodRefMatcher MATCH_CONSTRUCTOR = MATCHERS.make("java/lang/reflect/Constructor", "newInstance", "([Ljava/lang/Object;)Ljava/lang/Object;");


    /**
     * Holds each translated context from preFilter until postFilter removes it. It is static, so
     * all threads and sessions share it.
     */
    private final static Hashtable hash = new Hashtable();
    
    /**
     * Constructs the Reflection Runtime instance.
     */
    private ReflectionPolicyRuntime() {
        super(ReflectionPolicyRuntime.NAME, ReflectionPolicyRuntime.PROP_PREFIX, null);
    }

    /**
     * Runs before the reflective call. Calls with an unknown target, or no translated context,
     * return without any check.
     */
    public static void preFilter(CallContext ctx)
    {
        try {
            String className;
            CallContext newCtx;

            className = getClassName(ctx);
            if (null == className) {
                return;
            }
            
            newCtx = getReflectContext(ctx);
            if (null == newCtx) {
                return;
            }
            // The entry must exist before dispatch, because postFilter needs it to pair the result
            // with this call.
            hash.put(ctx, newCtx);

            // Policies are tried in a fixed order and only the first one whose matchers accept the
            // class name gets the call. The name is in dot form here, as Class.getName gives it.
            if (FileIOPolicyRuntime.MATCHERS.matchClass(className)) {
                FileIOPolicyRuntime.preFilter(newCtx);

            } else if (NetworkPolicyRuntime.MATCHERS.matchClass(className)) {
                NetworkPolicyRuntime.preFilter(newCtx);

            } else if (ThreadPolicyRuntime.MATCHERS.matchClass(className)) {
                ThreadPolicyRuntime.preFilter(newCtx);

            } else if (WindowPolicyRuntime.MATCHERS.matchClass(className)) {
                WindowPolicyRuntime.preFilter(newCtx);

            } else if (MiscPolicyRuntime.MATCHERS.matchClass(className)) {
                MiscPolicyRuntime.preFilter(newCtx);

            } else if (MATCHERS.match(newCtx)) {
                // Runs when the translated call itself matches the reflection matchers; it
                // recurses with the new context and translates it once more.
                preFilter(newCtx);
            }

        } catch (Exception ex) {
            // A policy's SecurityException passes through unchanged. Any other exception is
            // printed and rethrown as a SecurityException, so callers only see that one type.
            if (ex instanceof SecurityException) {
                throw (SecurityException)ex;
            } else {
                ex.printStackTrace();
                throw new SecurityException(ex.toString());
            }
        }
    }

    public static void postFilter(CallContext ctx)
    {
        try {
            String className;
            CallContext newCtx;

            className = getClassName(ctx);
            if (null == className) {
                return;
            }

            // An entry is only found if preFilter stored it. The entry is removed after lookup, so
            // each stored context is used by one postFilter.
            newCtx = (CallContext)hash.get(ctx);
            if (newCtx == null) return;
            hash.remove(ctx);

            // The boxed value from invoke is turned back into the declared return type. For
            // example, an int method returning an Integer gives an int RuntimeValue.
            if (ctx.getTarget() instanceof Method) {
                newCtx.setResult(toRuntimeValue(ctx.getResult().getObjectValue(),
                                                ((Method)ctx.getTarget()).getReturnType()));

            } else if (ctx.getTarget() instanceof Constructor) {
                // For constructors the new object becomes the target, which was null in preFilter
                // because it did not exist yet.
                newCtx.setTarget(ctx.getResult().getObjectValue());

            } else {
                return;
            }

            // The policies' postFilter gets the translated call, now with the real result or the
            // new object.
            if (FileIOPolicyRuntime.MATCHERS.matchClass(className)) {
                FileIOPolicyRuntime.postFilter(newCtx);

            } else if (NetworkPolicyRuntime.MATCHERS.matchClass(className)) {
                NetworkPolicyRuntime.postFilter(newCtx);

            } else if (ThreadPolicyRuntime.MATCHERS.matchClass(className)) {
                ThreadPolicyRuntime.postFilter(newCtx);

            } else if (WindowPolicyRuntime.MATCHERS.matchClass(className)) {
                WindowPolicyRuntime.postFilter(newCtx);

            } else if (MiscPolicyRuntime.MATCHERS.matchClass(className)) {
                MiscPolicyRuntime.postFilter(newCtx);

            } else if (MATCHERS.match(newCtx)) {
                postFilter(newCtx);
            }

        } catch (Exception ex) {
            if (ex instanceof SecurityException) {
                throw (SecurityException)ex;
            } else {
                ex.printStackTrace();
                throw new SecurityException(ex.toString());
            }
        }
    }

    /**
     * Empty because this policy enforces nothing itself; its checks all come from the policies it
     * dispatches to.
     */
    void _preFilter(CallContext ctx)
    {
    }

    void _postFilter(CallContext ctx)
    {
    }

    //----------------------------
    private static CallContext getReflectContext(CallContext ctx)
    {
        // Targets that are neither Method nor Constructor give null, and preFilter then returns
        // without storing anything.
        if (ctx.getTarget() instanceof Method) {
            return transformMethodContext(ctx);

        } else if (ctx.getTarget() instanceof Constructor) {
            return transformConstructorContext(ctx);

        } else {
            return null;
        }
    }

    private static String getClassName(CallContext ctx)
    {
        Object target = ctx.getTarget();
        
        if (target instanceof Method) {
            return ((Method)target).getDeclaringClass().getName();

        } else if (target instanceof Constructor) {
            return ((Constructor)target).getDeclaringClass().getName();

        } else {
            return null;
        }
    }

    private static CallContext transformMethodContext(CallContext ctx)
    {
        int opcode;
        Method m;
        Class[] params;
        String desc;
        CallContext ret;

        m = (Method)ctx.getTarget();

        // A static method is described as an invokestatic call, and any other method as
        // invokevirtual.
        opcode = (Modifier.isStatic(m.getModifiers())) ? CallContext.INVOKESTATIC : CallContext.INVOKEVIRTUAL;
        params = m.getParameterTypes();
        desc = makeParamString(params, classToDesc(m.getReturnType()));

        ret = new CallContext(opcode,
                              m.getDeclaringClass().getName().replace('.', '/'),
                              m.getName(),
                              desc,
                              ctx.getThisObject());
        // Argument 0 of invoke is the receiver object, so it becomes the target of the translated
        // call.
        ret.setTarget(ctx.getArg(0).getObjectValue());

        // Argument 1 of invoke is the argument array for the reflected method.
        Object[] args = (Object[])ctx.getArg(1).getObjectValue();
        addArgsToCtx(ret, args, params);

        return ret;
    }

    private static CallContext transformConstructorContext(CallContext ctx)
    {
        int opcode;
        Constructor c;
        Class[] params;
        String desc;
        CallContext ret;

        c = (Constructor)ctx.getTarget();

        // Constructors are described as an invokespecial call of <init> returning V.
        opcode = CallContext.INVOKESPECIAL;
        params = c.getParameterTypes();
        desc = makeParamString(params, "V");

        ret = new CallContext(opcode,
                              c.getDeclaringClass().getName().replace('.', '/'),
                              "<init>",
                              desc,
                              ctx.getThisObject());
        ret.setTarget(null);

        Object[] args = (Object[])ctx.getArg(0).getObjectValue();
        addArgsToCtx(ret, args, params);

        return ret;
    }

    private static void addArgsToCtx(CallContext ctx, Object[] args, Class[] params)
    {
        // A null argument array or parameter list adds no arguments.
        if (args == null) return;
        if (params == null) return;
        
        // Arguments are added from last to first. Any argument past the end of the parameter list
        // is skipped, because it has no type to convert with.
        for (int i = args.length - 1 ; i >= 0 ; --i)
            if (i < params.length)
                ctx.addArg(toRuntimeValue(args[i], params[i]));
    }

    private static String makeParamString(Class[] params, String returnType)
    {
        String desc;

        // Builds a method descriptor. For example, parameters {int, String} with return type "V"
        // give "(ILjava/lang/String;)V".
        desc = "(";
        if (null != params) {
            for (int ii = 0; ii < params.length; ++ii) {
                desc += classToDesc(params[ii]);
            }
        }
        desc += ")" + returnType;

        return desc;
    }

    private static RuntimeValue toRuntimeValue(Object obj, Class type)
    {
        RuntimeValue ret;
        try {
            // Primitive types are unboxed from their wrapper objects; other types, void included,
            // are kept as an object value.
            if (type == boolean.class) {
                ret = new RuntimeValue((((Boolean)obj)).booleanValue());

            } else if (type == char.class) {
                ret = new RuntimeValue(((Character)obj).charValue());

            } else if (type == byte.class) {
                ret = new RuntimeValue(((Byte)obj).byteValue());

            } else if (type == short.class) {
                ret = new RuntimeValue(((Short)obj).shortValue());

            } else if (type == int.class) {
                ret = new RuntimeValue(((Integer)obj).intValue());

            } else if (type == long.class) {
                ret = new RuntimeValue(((Long)obj).longValue());

            } else if (type == float.class) {
                ret = new RuntimeValue(((Float)obj).floatValue());

            } else if (type == double.class) {
                ret = new RuntimeValue(((Double)obj).doubleValue());

            } else {
                ret = new RuntimeValue(obj);
            }

        } catch (Exception ex) {
            // A null or mismatched wrapper fails the cast. The trace is printed and the value is
            // kept as an object instead.
            ex.printStackTrace();
            ret = new RuntimeValue(obj);
        }

        return ret;
    }

    private static String classToDesc(Class type)
    {
        // Primitives and void map to their one-letter descriptor codes, for example int to "I" and
        // long to "J".
        if (type == boolean.class) {
            return "Z";

        } else if (type == char.class) {
            return "C";

        } else if (type == byte.class) {
            return "B";

        } else if (type == short.class) {
            return "S";

        } else if (type == int.class) {
            return "I";

        } else if (type == long.class) {
            return "J";

        } else if (type == float.class) {
            return "F";

        } else if (type == double.class) {
            return "D";

        } else if (type == void.class) {
            return "V";

        } else if (type.isArray()) {
            // Class.getName already gives array names in descriptor form, for example
            // "[Ljava.lang.String;" or "[I", though with dots, which are turned into slashes.
            return type.getName().replace('.', '/');

        } else {
            // Example: String gives "Ljava/lang/String;". The dots are turned into slashes, like
            // the slash-separated class name.
            return "L" + type.getName().replace('.', '/') + ";";
        }
    }
}
