/*
 * Checks the class-file parser and the instrumenter on the test's own compiled classes. First it
 * parses and writes back classes unchanged, rejects a truncated file, and reads exception ranges
 * and parameter annotations. Then it instruments a class and defines it in a child-first loader
 * beside the normally loaded copy, so one test can compare both behaviours. Instrumentation runs
 * in a fixed order: build a policy and a context, make a ClassFile from the bytes, call
 * instrument(), and only then take getBytes() for defineClass.
 */
package com.minezo.datahandlers;

import static org.junit.Assert.*;

import com.minezo.datahandlers.java.classfile.jasm.InstructionSequence;
import com.minezo.datahandlers.java.classfile.jparser.ClassFile;
import com.minezo.datahandlers.java.classfile.jparser.MalformedClassFileException;
import com.minezo.datahandlers.java.classfile.jparser.Method;
import com.minezo.datahandlers.java.classfile.jparser.attribute.ExceptionTableEntry;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoMethodRef;
import com.minezo.datahandlers.java.instrument.ClassInstrumenter;
import com.minezo.datahandlers.java.instrument.ClassInstrumenterContext;
import com.minezo.datahandlers.java.instrument.InstrAction;
import com.minezo.datahandlers.java.instrument.InstrActionFilter;
import com.minezo.datahandlers.java.instrument.InstrActionReplace;
import com.minezo.datahandlers.java.instrument.InstrumentationPolicy;
import com.minezo.datahandlers.java.instrument.MethodInfo;
import com.minezo.iwss.jscan.instrument.CallContextAcc;
import com.minezo.iwss.jscan.runtime.CallContext;
import com.minezo.util.Props;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

/** Parse a class file and write it back byte for byte; instrument a class and load it. */
public class ClassFileTest {

    /**
     * Loads the compiled bytes of a class as an absolute resource, so dots become slashes under a
     * leading slash. A nested class keeps its '$' binary name, which matches its file name. If the
     * resource is missing, the stream is null and readAllBytes throws NullPointerException.
     */
    private static byte[] classBytes(Class<?> c) throws Exception {
        try (InputStream is = c.getResourceAsStream("/" + c.getName().replace('.', '/').concat(".class"))) {
            return is.readAllBytes();
        }
    }

    @Test
    public void parseAndWriteBackByteForByte() throws Exception {
        // The parser knows the constant pool of class files without invokedynamic and method handles.
        for (Class<?> c : new Class<?>[] { InstrVictim.class, InstrHooks.class, Object.class }) {
            // The original bytes are compared with both output paths, getBytes and writeObject, so
            // each serializer must reproduce the input exactly.
            byte[] orig = classBytes(c);
            ClassFile cf = ClassFile.make(orig);
            assertEquals(c.getName().replace('.', '/'), cf.getClassName());
            assertArrayEquals(c.getName(), orig, cf.getBytes());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            cf.writeObject(bos);
            assertArrayEquals(orig, bos.toByteArray());
        }
        byte[] orig = classBytes(InstrVictim.class);
        try {
            // Half of a valid file must fail with MalformedClassFileException; any other exception
            // escapes through the method's throws clause and fails the test.
            ClassFile.make(Arrays.copyOf(orig, orig.length / 2));
            fail("truncated class file parsed");
        } catch (MalformedClassFileException expected) {
        }
    }

    /** A protected range that reaches the end of the code (end pc equal to the code length) is read and exported. */
    @Test
    public void protectedRangeToEndOfCode() throws Exception {
        // 0: return, 1: athrow; the catch-all range 0-2 covers both, its handler is at 1
        byte[] code = { (byte) 0xb1, (byte) 0xbf };
        // Here end pc 2 equals the length of the two one-byte instructions, so the range ends past
        // the last instruction; exporting must map that offset back to 2 and not fail.
        InstructionSequence is = new InstructionSequence(new ByteArrayInputStream(code),
                new ExceptionTableEntry[] { new ExceptionTableEntry(null, 0, 2, 1, 0) });
        ExceptionTableEntry ext = is.exportExceptions()[0];
        assertEquals(2, ext.getEndPc());
        assertEquals(1, ext.getHandlerPc());
    }

    /** A method with an annotated parameter: its one-byte parameter count is read and written as such. */
    @Test
    public void parseAndWriteBackParameterAnnotations() throws Exception {
        byte[] orig = classBytes(Annotated.class);
        assertArrayEquals(orig, ClassFile.make(orig).getBytes());
    }

    static class Annotated {
        static void run(@Deprecated int i) {}
    }

    @Test
    public void instrumentAndLoad() throws Exception {
        final String hooks = InstrHooks.class.getName().replace('.', '/');
        // Only a call to String.valueOf with the exact int-to-String descriptor is redirected to
        // the hook class; returning null leaves every other call site untouched.
        InstrumentationPolicy policy = new InstrumentationPolicy() {
            public InstrAction getAction(ClassInstrumenterContext cctx, String className, int invtype,
                    ConstInfoMethodRef mref, int targIdx, Method method) {
                if ("java/lang/String".equals(mref.getClassName()) && "valueOf".equals(mref.getRefName())
                        && "(I)Ljava/lang/String;".equals(mref.getRefDesc()))
                    return new InstrActionReplace(hooks, "valueOf", "(I)Ljava/lang/String;");
                return null;
            }
            public Props getRuntimeProperties() { return null; }
        };
        // The two report callbacks are no-ops, so instrumenting has no side effects beyond
        // changing the ClassFile.
        ClassInstrumenterContext ctx = new ClassInstrumenterContext(policy, null, null, null, null) {
            public void reportAppletInstrumented(String className, int propsConstIndex, int msgsConstIndex,
                    boolean isConstructor, boolean inStaticContext) {}
            public void reportPolicyMatch(String className, String policyName, int opcode,
                    ConstInfoMethodRef mref, int instrIdx, Method met) {}
        };

        ClassFile cf = ClassFile.make(classBytes(InstrVictim.class));
        // instrument() must return true here, and it has to run before getBytes so that the taken
        // bytes carry the change.
        assertTrue(new ClassInstrumenter(cf, ctx).instrument());
        final byte[] instrumented = cf.getBytes();

        // Child-first only for InstrVictim: the parent has already loaded the original, so
        // delegating would return the unmodified class. Every other name goes to the parent, so
        // the hook class resolves to the same class the test uses.
        ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (InstrVictim.class.getName().equals(name))
                    return defineClass(name, instrumented, 0, instrumented.length);
                return super.loadClass(name, resolve);
            }
        };
        Class<?> c = loader.loadClass(InstrVictim.class.getName());
        // run is static, so it is invoked with a null target. The instrumented copy gives "hooked
        // 42", while the directly linked original still gives "42".
        assertEquals("hooked 42", c.getMethod("run").invoke(null));
        assertEquals("42", InstrVictim.run());
    }

    /** A hook in a constructor, after the superclass constructor call that no policy selects, gets the new object. */
    @Test
    public void instrumentConstructorHookGetsThis() throws Exception {
        // The same hook is passed as both arguments of the filter action, and it asks for the
        // policy-filter argument of the call context.
        final MethodInfo hook = new MethodInfo(InstrHooks.class.getName().replace('.', '/'), "filter", CallContext.ARG_POLICYFILTER);
        InstrumentationPolicy policy = new InstrumentationPolicy() {
            public InstrAction getAction(ClassInstrumenterContext cctx, String className, int invtype,
                    ConstInfoMethodRef mref, int targIdx, Method method) {
                // Matches any valueOf regardless of owner; in Built the only such call is
                // String.valueOf(7) in the constructor.
                return "valueOf".equals(mref.getRefName()) ? new InstrActionFilter(hook, hook) : null;
            }
            public Props getRuntimeProperties() { return null; }
        };
        ClassInstrumenterContext ctx = new ClassInstrumenterContext(policy, null, null, null, new CallContextAcc()) {
            public void reportAppletInstrumented(String className, int propsConstIndex, int msgsConstIndex,
                    boolean isConstructor, boolean inStaticContext) {}
            public void reportPolicyMatch(String className, String policyName, int opcode,
                    ConstInfoMethodRef mref, int instrIdx, Method met) {}
        };

        ClassFile cf = ClassFile.make(classBytes(Built.class));
        assertTrue(new ClassInstrumenter(cf, ctx).instrument());
        final byte[] instrumented = cf.getBytes();
        ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (Built.class.getName().equals(name))
                    return defineClass(name, instrumented, 0, instrumented.length);
                return super.loadClass(name, resolve);
            }
        };
        // getConstructor finds only public constructors, so Built and its no-argument constructor
        // are public.
        Object built = loader.loadClass(Built.class.getName()).getConstructor().newInstance();
        // InstrHooks is delegated to the parent loader, so the static field the hook writes is the
        // one read here. assertSame requires the call context to hold the very object being
        // constructed, which is only possible after the superclass constructor has run.
        assertSame(built, InstrHooks.filtered.getThisObject());
    }

    public static class Built {
        public final String s;
        public Built() { s = String.valueOf(7); }
    }
}
