/*
 * Reads PHP-serialization-style bytes, such as a:1:{i:0;s:1:"x";}, into Java values and casts the
 * top value to a requested class. deserialize opens a stream and two maps, then parseValue
 * dispatches on the type letter to the parser for null, boolean, integer, double, raw string,
 * escaped string or array. Arrays call back into parseValue for each element. Every parsed value
 * is filed in ht under a running counter hv that ParseResult passes along, and rt marks arrays
 * still being read. The stream position is read and reset through reflection so an array's
 * elements can be read again.
 */
package com.ralririo.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class PhpDeserializer {
	private static Package[] packages = Package.getPackages();
	private final static String nanText = new String("NAN");
	private final static String infText = new String("INF");
	private final static String negInfText = new String("-INF");
	/**
	 * Character set for decoding raw s strings; parseEscapedString builds its characters directly
	 * and does not use it.
	 */
	private String charset = "UTF-8";

	private PhpDeserializer() {

	}

	public static PhpDeserializer create() {
		return new PhpDeserializer();
	}

	public PhpDeserializer setCharset(String charset) {
		this.charset = charset;
		return this;
	}

	public Object deserialize(byte[] bytes, Class<?> cls) {
		// Passes "UTF-8", which replaces any charset set earlier through setCharset.
		return deserialize(bytes, cls, "UTF-8");
	}

	public Object deserialize(byte[] bytes, Class<?> cls, String charset) {
		setCharset(charset);
		// Numbering starts at 1, so the top value is filed under 1 in ht.
		int hv = 1;
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		ParseResult result = parseValue(bis, new HashMap<Object, Object>(), hv, new HashMap<Object, Object>());
		try {
			bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// convertType changes the value only for a Number, a String asked for as Character, or a
		// HashMap.
		return convertType(result.value, cls);
	}

	private ParseResult parseValue(ByteArrayInputStream bis, HashMap<Object, Object> ht, int hv, HashMap<Object, Object> rt) {
		ParseResult result;
		Object obj;
		// The first byte is the type letter; an unknown letter or end of stream (-1) gives null,
		// consumes nothing more and uses no number.
		int t = bis.read();
		switch (t) {
			case 0x61: // a
				result = parseArray(bis, ht, hv, rt);
				break;
			case 0x4E: // N
				obj = parseNull(bis);
				// Each scalar takes the current number and passes on one more: for i:5; with hv 1
				// the result holds 5 and nextIndex 2.
				ht.put(hv++, obj);
				result = new ParseResult(obj, hv);
				break;
			case 0x62: // b
				obj = parseBoolean(bis);
				ht.put(hv++, obj);
				result = new ParseResult(obj, hv);
				break;
			case 0x69: // i
				obj = parseInteger(bis);
				ht.put(hv++, obj);
				result = new ParseResult(obj, hv);
				break;
			case 0x64: // d
				obj = parseNumber(bis);
				ht.put(hv++, obj);
				result = new ParseResult(obj, hv);
				break;
			case 0x73: // s
				obj = parseRawString(bis);
				ht.put(hv++, obj);
				result = new ParseResult(obj, hv);
				break;
			case 0x55: // U
				obj = parseEscapedString(bis);
				ht.put(hv++, obj);
				result = new ParseResult(obj, hv);
				break;
			default:
				result = new ParseResult(null, hv);
				break;
		}
		return result;
	}

	private Object parseNull(ByteArrayInputStream bis) {
		// Skips the ';' of N; so the stream sits at the next value.
		bis.skip(1);
		return null;
	}

	private Boolean parseBoolean(ByteArrayInputStream bis) {
		bis.skip(1);
		// After the ':' is skipped, the digit '1' gives true and any other byte false; the next
		// skip drops the ';'.
		Boolean value = (bis.read() == 0x31);
		bis.skip(1);
		return value;
	}

	/**
	 * Collects bytes up to ';', ':' or end of stream; the terminator is consumed but not returned,
	 * so callers land just past it. Each byte becomes one char, so only ASCII tokens come back
	 * unchanged.
	 */
	private String readToken(ByteArrayInputStream bis) {
		int ch;
		StringBuffer sb = new StringBuffer();
		ch = bis.read();
		while ((ch != 0x3B) && (ch != 0x3A) && (ch != -1)) {
			sb.append((char) ch);
			ch = bis.read();
		}
		return sb.toString();
	}

	private Number parseInteger(ByteArrayInputStream bis) {
		bis.skip(1);
		String i = readToken(bis);
		Number number;
		// Picks the narrowest of Byte, Short and Integer that holds the value: "100" gives Byte,
		// "300" Short, "70000" Integer; text Integer cannot hold makes Integer.valueOf throw
		// NumberFormatException.
		try {
			number = new Byte(i);
		} catch (Exception e) {
			try {
				number = new Short(i);
			} catch (Exception e1) {
				number = Integer.valueOf(i);
			}
		}
		return number;
	}

	private Number parseNumber(ByteArrayInputStream bis) {
		bis.skip(1);
		String text = readToken(bis);
		Number number;
		if (text.equals(nanText)) {
			number = Double.NaN;
		} else if (text.equals(infText)) {
			number = Double.POSITIVE_INFINITY;
		} else if (text.equals(negInfText)) {
			number = Double.NEGATIVE_INFINITY;
		} else {
			// Whole numbers such as "2" come back as Long, "1.5" as Float, and "1e39", which
			// overflows Float to infinity, is parsed again as Double; text none of these accept
			// gives 0.0f.
			try {
				number = Long.valueOf(text);
			} catch (Exception e) {
				try {
					number = Float.valueOf(text);
					if (((Float) number).isInfinite()) {
						number = Double.valueOf(text);
					}
				} catch (Exception e1) {
					number = 0.0f;
				}
			}
		}
		return number;
	}

	private String parseRawString(ByteArrayInputStream bis) {
		bis.skip(1);
		// For s:3:"abc"; the token is 3, the skip drops the opening quote, three bytes are read,
		// and skip(2) drops the closing quote and ';'. The length counts bytes, not characters.
		int len = Integer.parseInt(readToken(bis));
		bis.skip(1);
		checkLength(bis, len);
		byte[] buf = new byte[len];
		bis.read(buf, 0, len);
		bis.skip(2);
		String s;
		try {
			s = new String(buf, charset);
		} catch (UnsupportedEncodingException e) {
			s = new String(buf);
		}
		return s;
	}

	private String parseEscapedString(ByteArrayInputStream bis) {
		bis.skip(1);
		int len = Integer.parseInt(readToken(bis));
		bis.skip(1);
		// len counts characters: a backslash and four hex digits such as \0041 make the single
		// char 'A', using five bytes but one loop step.
		checkLength(bis, len);
		StringBuffer sb = new StringBuffer(len);
		int c;
		char c1, c2, c3, c4;
		for (int i = 0; i < len; i++) {
			c = bis.read();
			if (c == 0x5C) {
				c1 = (char) bis.read();
				c2 = (char) bis.read();
				c3 = (char) bis.read();
				c4 = (char) bis.read();
				sb.append((char) Integer.parseInt(new String(new char[]{c1, c2, c3, c4}), 16));
			} else {
				sb.append((char) c);
			}
		}
		bis.skip(2);
		return sb.toString();
	}

	private void checkLength(ByteArrayInputStream bis, int len) {
		// Rejects negative lengths and lengths beyond the bytes left, before a buffer of that size
		// is allocated.
		if (len < 0 || len > bis.available()) {
			throw new IllegalArgumentException("Invalid length: " + len);
		}
	}

	private ParseResult parseArray(ByteArrayInputStream bis, HashMap<Object, Object> ht, int hv, HashMap<Object, Object> rt) {
		bis.skip(1);
		int j, n = Integer.parseInt(readToken(bis));
		bis.skip(1);
		// Capping by the bytes left keeps a huge declared count from presizing large collections.
		int capacity = Math.min(n, bis.available());
		HashMap<Object, Object> map = new HashMap<Object, Object>(capacity);
		ArrayList<Object> list = new ArrayList<Object>(capacity);
		// The array takes number r before its elements, so they number from r+1; rt marks r as in
		// progress with false.
		Integer r = hv;
		rt.put(r, false);
		// p is the position just after '{', where the first key begins.
		int p = getStreamPosition(bis);
		ht.put(hv++, map);
		for (j = 0; j < n; j++) {
			Object o2;
			// Keys may be i, s or U; any other byte makes the whole array return null.
			switch (bis.read()) {
				case 0x69: // i
					o2 = convertType(parseInteger(bis), Integer.class);
					break;
				case 0x73: // s
					o2 = parseRawString(bis);
					break;
				case 0x55: // U
					o2 = parseEscapedString(bis);
					break;
				default:
					return null;
			}
			ParseResult result = parseValue(bis, ht, hv, rt);
			hv = result.nextIndex;
			if (list != null) {
				// list survives only while each key is an Integer equal to its position: keys
				// 0,1,2 keep it, while key 5 at position 1 or any string key leaves the map alone.
				if ((o2 instanceof Integer) && (((Integer) o2).intValue() == j)) {
					list.add(result.value);
				} else {
					list = null;
				}
			}
			map.put(o2, result.value);
		}
		// A sequential array is filed under r as the ArrayList in place of the map.
		if (list != null) {
			ht.put(r, list);
			// If rt marks r true, the stream returns to p and each value is parsed again, numbered
			// from r+1, and set into list at its key; a key that is not i or lies outside the list
			// gives null.
			if ((Boolean) rt.get(r)) {
				hv = r.intValue() + 1;
				setStreamPosition(bis, p);
				for (j = 0; j < n; j++) {
					int key;
					switch (bis.read()) {
						case 0x69: // i
							key = (Integer) convertType(parseInteger(bis), Integer.class);
							break;
						default:
							return null;
					}
					if (key < 0 || key >= list.size()) {
						return null;
					}
					ParseResult result = parseValue(bis, ht, hv, rt);
					hv = result.nextIndex;
					list.set(key, result.value);
				}
			}
		}
		rt.remove(r);
		// Skips the closing '}'; the result is whatever ht now holds under r, list or map.
		bis.skip(1);
		return new ParseResult(ht.get(r), hv);
	}

	/**
	 * Writes ByteArrayInputStream's protected pos field by reflection; if that fails the position
	 * stays where it was.
	 */
	private void setStreamPosition(ByteArrayInputStream bis, int p) {
		try {
			Field pos = bis.getClass().getDeclaredField("pos");
			pos.setAccessible(true);
			pos.setInt(bis, p);
		} catch (Exception e) {

		}
	}

	/**
	 * Reads pos the same way, giving 0 when reflection fails.
	 */
	private int getStreamPosition(ByteArrayInputStream bis) {
		int i = 0;
		try {
			Field pos = bis.getClass().getDeclaredField("pos");
			pos.setAccessible(true);
			i = pos.getInt(bis);
		} catch (Exception e) {

		}
		return i;
	}

	private Object convertType(Object obj, Class<?> cls) {
		// A null value, a null cls or a value already of class cls is returned as it is, as is any
		// pairing not handled below.
		if ((obj != null) && (cls != null) && (obj.getClass() != cls)) {
			if (obj instanceof Number) {
				obj = convertNumber((Number) obj, cls);
			} else if ((obj instanceof String) && (cls == Character.class)) {
				// A string asked for as Character keeps only its first character. An empty string gives null.
				obj = ((String) obj).isEmpty() ? null : ((String) obj).charAt(0);
			} else if ((obj instanceof HashMap) && (cls == HashMap.class)) {
				obj = (HashMap<?, ?>) obj;
			}
		}
		return obj;
	}

	private Number convertNumber(Number n, Class<?> cls) {
		// Narrowing follows Java primitive conversion: Integer 300 as Byte gives 44 and Double 2.9
		// as Integer gives 2; an unlisted cls returns n unchanged.
		if (cls == Byte.class) {
			n = new Byte(n.byteValue());
		} else if (cls == Short.class) {
			n = new Short(n.shortValue());
		} else if (cls == Integer.class) {
			n = n.intValue();
		} else if (cls == Long.class) {
			n = n.longValue();
		} else if (cls == Float.class) {
			n = n.floatValue();
		} else if (cls == Double.class) {
			n = n.doubleValue();
		}
		return n;
	}
}
