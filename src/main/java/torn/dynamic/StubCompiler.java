/*
 * Uses ASM to write a final subclass of Stub whose invoke method takes every argument as an
 * Object, casts or unwraps each one to the member's parameter type, makes the direct call, and
 * returns the result wrapped as an Object. emitStubCode writes a no-argument constructor, then for
 * mode 1 a target field with its setTarget method, then invoke. It appends the finished class
 * bytes to the caller's ByteArray and does not load the class itself. unbox and box convert
 * between Object and primitive values through the wrapper class that wrapperOf finds.
 */
package torn.dynamic;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Emits the class file of a Stub subclass that calls one method or constructor directly.
 * Modes: 0 calls a static method, 1 calls a method on the target given to setTarget, 2 calls a
 * method on the first argument, 3 calls a constructor.
 */
final class StubCompiler implements Opcodes {

    private static final String STUB = Type.getInternalName(Stub.class);

    static void emitStubCode(ByteArray code, String className, AccessibleObject member, int mode) {
        String name = className.replace('.', '/');
        // COMPUTE_MAXS lets ASM work out stack and local sizes, which is why every visitMaxs call
        // passes 0, 0.
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cw.visit(V1_8, ACC_PUBLIC | ACC_FINAL | ACC_SUPER, name, null, STUB, null);

        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "<init>", "()V", null, null);
        mv.visitCode();
        mv.visitVarInsn(ALOAD, 0);
        // The constructor only chains to Stub's no-argument constructor.
        mv.visitMethodInsn(INVOKESPECIAL, STUB, "<init>", "()V", false);
        mv.visitInsn(RETURN);
        mv.visitMaxs(0, 0);
        mv.visitEnd();

        // Method and Constructor both implement Member, so this cast finds the owner for either
        // one.
        Class owner = ((java.lang.reflect.Member) member).getDeclaringClass();
        String ownerName = Type.getInternalName(owner);
        Class[] params = member instanceof Method
                ? ((Method) member).getParameterTypes()
                : ((Constructor) member).getParameterTypes();

        if (mode == 1) {
            cw.visitField(ACC_PRIVATE, "target", "Ljava/lang/Object;", null, null).visitEnd();
            mv = cw.visitMethod(ACC_PUBLIC, "setTarget", "(Ljava/lang/Object;)V", null, null);
            mv.visitCode();
            mv.visitVarInsn(ALOAD, 0);
            mv.visitVarInsn(ALOAD, 1);
            mv.visitFieldInsn(PUTFIELD, name, "target", "Ljava/lang/Object;");
            mv.visitInsn(RETURN);
            mv.visitMaxs(0, 0);
            mv.visitEnd();
        }

        // Mode 2 takes the receiver as an extra leading argument, so a two-parameter instance
        // method gets invoke(Object, Object, Object).
        int arity = params.length + (mode == 2 ? 1 : 0);
        StringBuilder desc = new StringBuilder("(");
        for (int i = 0; i < arity; i++)
            desc.append("Ljava/lang/Object;");
        desc.append(")Ljava/lang/Object;");

        mv = cw.visitMethod(ACC_PUBLIC, "invoke", desc.toString(), null, null);
        mv.visitCode();
        // Slot 0 holds this, so arguments start at slot 1; in mode 2 the receiver takes slot 1 and
        // the parameters start at 2.
        int local = 1;
        if (mode == 3) {
            // NEW and then DUP leave two references: INVOKESPECIAL <init> consumes one, and
            // ARETURN returns the other.
            mv.visitTypeInsn(NEW, ownerName);
            mv.visitInsn(DUP);
        } else if (mode == 1) {
            mv.visitVarInsn(ALOAD, 0);
            mv.visitFieldInsn(GETFIELD, name, "target", "Ljava/lang/Object;");
            // The field is typed Object, so it is cast to the owner before the call.
            mv.visitTypeInsn(CHECKCAST, ownerName);
        } else if (mode == 2) {
            mv.visitVarInsn(ALOAD, local++);
            mv.visitTypeInsn(CHECKCAST, ownerName);
        }
        for (int i = 0; i < params.length; i++) {
            mv.visitVarInsn(ALOAD, local++);
            unbox(mv, params[i]);
        }

        if (mode == 3) {
            mv.visitMethodInsn(INVOKESPECIAL, ownerName, "<init>",
                    Type.getConstructorDescriptor((Constructor) member), false);
        } else {
            Method m = (Method) member;
            boolean itf = owner.isInterface();
            // The opcode follows the method's own modifiers and owner kind; an interface owner
            // needs INVOKEINTERFACE and the itf flag set to true.
            int opcode = Modifier.isStatic(m.getModifiers()) ? INVOKESTATIC
                    : itf ? INVOKEINTERFACE : INVOKEVIRTUAL;
            mv.visitMethodInsn(opcode, ownerName, m.getName(), Type.getMethodDescriptor(m), itf);
            // A reference result is already an Object and is left as it is.
            box(mv, m.getReturnType());
        }
        mv.visitInsn(ARETURN);
        mv.visitMaxs(0, 0);
        mv.visitEnd();

        cw.visitEnd();
        code.append(cw.toByteArray());
    }

    /** Casts the Object on the stack to the parameter type, unwrapping a primitive. */
    private static void unbox(MethodVisitor mv, Class type) {
        if (!type.isPrimitive()) {
            // An Object parameter needs no cast.
            if (type != Object.class)
                mv.visitTypeInsn(CHECKCAST, Type.getInternalName(type));
            return;
        }
        Type t = Type.getType(type);
        String wrapper = Type.getInternalName(wrapperOf(type));
        mv.visitTypeInsn(CHECKCAST, wrapper);
        // For int this emits CHECKCAST java/lang/Integer and then intValue()I, since a primitive's
        // name plus "Value" names the unwrapping method.
        mv.visitMethodInsn(INVOKEVIRTUAL, wrapper, type.getName() + "Value", "()" + t.getDescriptor(), false);
    }

    /** Wraps a primitive result; a void call leaves null. */
    private static void box(MethodVisitor mv, Class type) {
        if (type == Void.TYPE) {
            // A void call leaves nothing on the stack, so null gives ARETURN a value.
            mv.visitInsn(ACONST_NULL);
        } else if (type.isPrimitive()) {
            String wrapper = Type.getInternalName(wrapperOf(type));
            // For double this calls Double.valueOf(D)Ljava/lang/Double;.
            mv.visitMethodInsn(INVOKESTATIC, wrapper, "valueOf",
                    "(" + Type.getDescriptor(type) + ")L" + wrapper + ";", false);
        }
    }

    private static Class wrapperOf(Class type) {
        // MethodType.wrap swaps a primitive return type for its wrapper, so int gives Integer.
        return java.lang.invoke.MethodType.methodType(type).wrap().returnType();
    }
}
