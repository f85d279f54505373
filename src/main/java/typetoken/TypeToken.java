/*
 * Captures a generic Java type at runtime for use with Gson. An anonymous subclass such as new
 * TypeToken<List<String>>(){} reads its type argument from the generic superclass, while get and
 * fromType wrap a Type that is already known. The type is canonicalized, and its raw class and
 * hash code are computed once and stored. Equality compares types with Gson's structural type
 * equality.
 */
package typetoken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

public class TypeToken<T>
{
	final Type type;
	final Class<? super T> rawType;
	final int hash;

	protected TypeToken()
	{
		this.type = getSuperclassTypeParameter(getClass());
		this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
		this.hash = this.type.hashCode();
	}

	/**
	 * Throws when the subclass was declared without a type argument, because its superclass is
	 * then a plain Class rather than a ParameterizedType.
	 */
	static Type getSuperclassTypeParameter(Class<?> subclass)
	{
		Type superclass = subclass.getGenericSuperclass();
		if (superclass instanceof Class)
		{
			throw new RuntimeException("Missing type parameter.");
		}
		ParameterizedType parameterized = (ParameterizedType)superclass;

		return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
	}

	@Override
	public final boolean equals(Object o)
	{
		return ((o instanceof TypeToken)) && ($Gson$Types.equals(this.type, ((TypeToken)o).type));
	}

	/**
	 * Rejects a null type through checkNotNull before canonicalizing it.
	 */
	TypeToken(Type type)
	{
		this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
		this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
		this.hash = this.type.hashCode();
	}

	public static <T> TypeToken<T> get(Class<T> type)
	{
		return new TypeToken(type);
	}

	public static TypeToken<?> fromType(Type type) {
		return new TypeToken(type);
	}

	public final Class<? super T> getRawType()
	{
		return this.rawType;
	}

	public final Type getType() {
		return this.type;
	}

	@Override
	public final int hashCode() {
		return this.hash;
	}

	@Override
	public final String toString() {
		return  $Gson$Types.typeToString(this.type);
	}
}
