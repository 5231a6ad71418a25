package com.bravoria.test.ft.sys;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers that hand the callee's own exception to the caller: an exception thrown by
 * the invoked method or constructor leaves here unwrapped.
 */
public class FtReflection
{
	/**
	 * Creates an instance of cls with the constructor of the given parameter types (null: no
	 * parameters).
	 */
	public static Object invokeConstructorExt(Class cls, Object[] args, Class[] types) throws Throwable
	{
		Constructor ctor = cls.getDeclaredConstructor(types == null ? new Class[0] : types);
		ctor.setAccessible(true);
		try
		{
			return ctor.newInstance(args == null ? new Object[0] : args);
		}
		catch (InvocationTargetException e)
		{
			throw e.getTargetException();
		}
	}

	/**
	 * Calls the named method of obj (public or declared in its class or a superclass) with the
	 * given parameter types.
	 */
	public static Object invokeMethodExt(String name, Object obj, Object[] args, Class[] types) throws Throwable
	{
		Method method = findMethod(obj.getClass(), name, types == null ? new Class[0] : types);
		method.setAccessible(true);
		try
		{
			return method.invoke(obj, args == null ? new Object[0] : args);
		}
		catch (InvocationTargetException e)
		{
			throw e.getTargetException();
		}
	}

	private static Method findMethod(Class cls, String name, Class[] types) throws NoSuchMethodException
	{
		for (Class c = cls; c != null; c = c.getSuperclass())
		{
			try
			{
				return c.getDeclaredMethod(name, types);
			}
			catch (NoSuchMethodException e)
			{
			}
		}
		return cls.getMethod(name, types);
	}
}
