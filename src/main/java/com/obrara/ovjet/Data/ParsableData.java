/*
 * Maps JSON objects onto public fields using Jackson's streaming parser and reflection. On first
 * construction of each subclass, the constructor scans its public fields for @InjectJson and
 * caches a JSON-key-to-field-name map in a static table shared by all instances. The table is
 * keyed by simple class name and guarded by a lock on that table. parse() walks one object's keys
 * and sets each mapped field according to its declared type, recursing into nested ParsableData
 * objects and lists. Keys with no mapping go to the subclass's parseDetail, and any container it
 * does not consume is skipped.
 */
package com.obrara.ovjet.data;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public abstract class ParsableData
{
	// Static Variable
	private static HashMap<String, HashMap<String, String>> mJsonFieldList = new HashMap<String, HashMap<String, String>>();

	// Constructor
	public ParsableData()
	{
		// The lock makes the check and the insert happen together, so two threads constructing the
		// same class build the map only once.
		synchronized (mJsonFieldList)
		{
			if (mJsonFieldList.containsKey(this.getClass().getSimpleName()) == false)
			{
				HashMap<String, String> list = new HashMap<String, String>();
				// getFields returns public fields only, including inherited ones, so an annotated
				// field must be public to be mapped.
				Field[] fields = this.getClass().getFields();
				for (Field f : fields)
				{
					InjectJson anno = f.getAnnotation(InjectJson.class);
					if (anno != null)
					{
						// One annotation can name several keys. For example, "package_name, title"
						// splits into "package_name" and " title", and after trimming both keys
						// map to the same field.
						String[] keys = anno.value().split(",");
						for (String key : keys)
						{
							key = key.trim();
							list.put(key, f.getName());
						}
					}
				}
				mJsonFieldList.put(this.getClass().getSimpleName(), list);
			}
		}
	}

	// Parse
	@SuppressWarnings("unchecked")
	public final int parse(JsonParser jp) throws IOException
	{
		// The constructor has already registered the class, so the fallback empty map only routes
		// every key to parseDetail.
		HashMap<String, String> flist = null;
		synchronized (mJsonFieldList)
		{
			flist = mJsonFieldList.get(this.getClass().getSimpleName());
			if (flist == null)
			{
				flist = new HashMap<String, String>();
			}
		}

		// The caller must leave the parser on the object's START_OBJECT. Each pass then starts on
		// a FIELD_NAME and ends with the value fully consumed, and the loop stops at the matching
		// END_OBJECT.
		for (; jp.nextToken() != JsonToken.END_OBJECT;)
		{
			String fieldName = jp.getCurrentName();

			// This moves the parser to the value. A JSON null leaves the field at its current
			// value.
			if (jp.nextToken() == JsonToken.VALUE_NULL)
			{
				continue;
			}
			
			// This stays true unless a mapped field handles the value, so that unhandled values
			// still reach parseDetail.
			boolean pushChild = true;
			
			// Standard Keys
			if (flist.containsKey(fieldName) == true)
			{
				try
				{
					Field field = this.getClass().getField(flist.get(fieldName));
					if (field.getType() == Integer.class)
					{
						field.set(this, Integer.valueOf(jp.getIntValue()));
					}
					else if (field.getType() == int.class)
					{
						field.setInt(this, jp.getIntValue());
					}
					else if (field.getType() == Long.class)
					{
						field.set(this, Long.valueOf(jp.getLongValue()));
					}
					else if (field.getType() == long.class)
					{
						field.setLong(this, jp.getLongValue());
					}
					else if (field.getType() == Float.class)
					{
						field.set(this, Float.valueOf(jp.getFloatValue()));
					}
					else if (field.getType() == float.class)
					{
						field.setFloat(this, jp.getFloatValue());
					}
					else if (field.getType() == String.class)
					{
						field.set(this, jp.getText());
					}
					else if (field.getType() == Boolean.class)
					{
						field.set(this, Boolean.valueOf(jp.getBooleanValue()));
					}
					else if (field.getType() == boolean.class)
					{
						field.setBoolean(this, jp.getBooleanValue());
					}
					else if (field.getType() == Date.class)
					{
						// Timestamp.valueOf needs the form "yyyy-[m]m-[d]d hh:mm:ss[.f...]". Text
						// no longer than "yyyy-mm-dd" (10 characters) gets a midnight time
						// appended, so a date-only value still parses. Badly formed text throws
						// and is caught below.
						String d = jp.getText();
						if (d != null && d.length() > 0)						
						{
							if (d.length() <= "yyyy-mm-dd".length())
							{
								d += " 00:00:00";
							}						
							field.set(this, Timestamp.valueOf(d));	
						}
					}
					else if(field.getType() == short.class)
					{
						field.setShort(this, jp.getShortValue());
					}
					else if(field.getType() == Short.class)
					{
						field.set(this, Short.valueOf(jp.getShortValue()));
					}
					else if (List.class.isAssignableFrom(field.getType()))
					{
						Class<ParsableData> c = ParsableData.class;

						Type t = field.getGenericType();
						// The field must be declared with a type argument. The first argument
						// decides how the array's elements are parsed.
						ParameterizedType pt = (ParameterizedType) t;
						Class<?> c1 = (Class<?>) pt.getActualTypeArguments()[0];

						if (c.isAssignableFrom(c1))
						{
							// List<ParsableData> 인 경우
							List<ParsableData> list = (List<ParsableData>) field.getType().newInstance();
							// Each nextToken moves to the next element's first token. For an
							// object element that token is START_OBJECT, which is exactly where
							// the recursive parse expects to start. Null elements are dropped.
							while (jp.nextToken() != JsonToken.END_ARRAY)
							{
								if (jp.getCurrentToken() != JsonToken.VALUE_NULL)
								{
									ParsableData d = (ParsableData) c1.newInstance();
									d.parse(jp);
									list.add(d);
								}
							}
							field.set(this, list);
						}
						else if (String.class.isAssignableFrom(c1))
						{
							// List<String> 인 경우
							List<String> list = (List<String>) field.getType().newInstance();
							while (jp.nextToken() != JsonToken.END_ARRAY)
							{
								if (jp.getCurrentToken() != JsonToken.VALUE_NULL)
								{
									String s = (String) c1.newInstance();
									s = jp.getText();
									list.add(s);
								}
							}
							field.set(this, list);
						}
					}
					else if (ParsableData.class.isAssignableFrom(field.getType()))
					{
						// A JSON array sent for a single-object field is skipped whole and the
						// field is left unchanged.
						if ( jp.getCurrentToken() == JsonToken.START_ARRAY) {
							// an array cannot be parsed into a single object
							jp.skipChildren();
						} else {
							ParsableData d = (ParsableData) field.getType().newInstance();
							d.parse(jp);
							field.set(this, d);
						}
					}
					// This is reached only when no step above threw. After an exception the trace
					// is printed, pushChild stays true, and the key is still offered to
					// parseDetail.
					pushChild = false;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					
				}
			}

			// 다른 field를 검사해 본다.
			if (pushChild == true && (parseDetail(fieldName, jp) == false))
			{
				// 분석하지 않는 Filed는 모두 skip 한다.
				if ((jp.getCurrentToken() == JsonToken.START_OBJECT) || (jp.getCurrentToken() == JsonToken.START_ARRAY))
				{
					jp.skipChildren();
				}
			}
		}

		// The result is always 0. Callers learn nothing about success from it.
		return 0;
	}

	// Interface
	protected abstract boolean parseDetail(String fieldName, JsonParser jp) throws IOException;
}
