/*
 * Translates class descriptors, field names and method names into replacement names kept in a
 * table keyed by hashes. Each public method builds a key string from the owner's internal name,
 * the separator and the member name (plus parameter types for methods). The key is hashed with the
 * shared MessageDigest and the hash is looked up in hashToName. A stored value is unmasked by XOR
 * with a digest of the key plus the salt. Results and misses are memoized in cache and supertype
 * lists in hierarchyCache, all static and shared by every caller, and on any miss or exception the
 * caller's own name comes back unchanged.
 */
package com.SoldeBex.Shared;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ReflectionNameMapper {
	private static int counter;
	private static String salt;
	private static String charset;
	/**
	 * Shared hasher used both to key lookups and to build the salt mask; while it is null every
	 * public method passes its input through.
	 */
	private static MessageDigest digest;
	/**
	 * Maps a signed BigInteger of a key's digest to the masked replacement name, filled by
	 * parseEntries.
	 */
	private static ConcurrentHashMap hashToName;
	/**
	 * Per-class override for the name written into method keys in place of the internal name.
	 */
	private static ConcurrentHashMap classNames;
	private static final boolean debug = false;
	/**
	 * Joins the parts of every key, so it must match the layout the table entries were built with.
	 */
	private static String separator;
	/**
	 * Maps a full key string to its unmasked name, or to the literal "" when the hash had no
	 * entry.
	 */
	private static ConcurrentHashMap cache;
	/**
	 * Maps a class's binary name to the list of internal names of its supertypes.
	 */
	private static ConcurrentHashMap hierarchyCache;
	/**
	 * Parallel to decodedStrings: slot i of decodedStrings holds the decoded form of slot i here
	 * once decodeString has run for it.
	 */
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;
	// The encoded table is empty here: its entries stay empty, no mapping is loaded and (digest
	// being unset) every public method hands back its input unchanged.
	static {
		encodedStrings = new String[13];
		java.util.Arrays.fill(encodedStrings, "");
		decodedStrings = new String[13];
	}

	@SuppressWarnings("unchecked")
	private static void loadEntries(ConcurrentHashMap target) {
		// Each call selects a different slot of the 13-entry table; since parseEntries uses put,
		// an entry parsed later replaces an earlier one with the same hash.
		parseEntries(target, decodeString(-31237, 26264));
		parseEntries(target, decodeString(-31243, -4344));
		parseEntries(target, decodeString(-31241, -17673));
		parseEntries(target, decodeString(-31242, -8443));
		parseEntries(target, decodeString(-31248, -29819));
		parseEntries(target, decodeString(-31239, 24066));
		parseEntries(target, decodeString(-31244, 7589));
		parseEntries(target, decodeString(-31236, -8838));
		parseEntries(target, decodeString(-31245, 20189));
		parseEntries(target, decodeString(-31240, -25405));
		parseEntries(target, decodeString(-31238, -23882));
		parseEntries(target, decodeString(-31247, -21485));
		parseEntries(target, decodeString(-31246, -23534));
	}

	/**
	 * The body is empty, so a call leaves target unchanged; the hooks below it are the same.
	 */
	@SuppressWarnings("unchecked")
	private static void emptyHookB(ConcurrentHashMap target) {
	}

	@SuppressWarnings("unchecked")
	private static void emptyHookC(ConcurrentHashMap target) {
	}

	@SuppressWarnings("unchecked")
	private static void emptyHookD(ConcurrentHashMap target) {
	}

	@SuppressWarnings("unchecked")
	private static void emptyHookE(ConcurrentHashMap target) {
	}

	@SuppressWarnings("unchecked")
	private static void emptyHookF(ConcurrentHashMap target) {
	}

	@SuppressWarnings("unchecked")
	private static void emptyHookG(ConcurrentHashMap target) {
	}

	@SuppressWarnings("unchecked")
	private static void emptyHookH(ConcurrentHashMap target) {
	}

	@SuppressWarnings("unchecked")
	private static void emptyHookI(ConcurrentHashMap target) {
	}

	@SuppressWarnings("unchecked")
	private static void emptyHookJ(ConcurrentHashMap target) {
	}

	@SuppressWarnings("unchecked")
	private static void emptyHookK(ConcurrentHashMap target) {
	}

	// Each entry is a length-prefixed name followed by a length-prefixed base-36 hash key.
	@SuppressWarnings("unchecked")
	private static void parseEntries(ConcurrentHashMap target, String data) {
		int dataLen = data.length();
		int pos = 0;
		// The do-while runs before testing pos, so data must hold at least one complete entry.
		do {
			int keyLen = data.charAt(pos++);

			String key = data.substring(pos, pos + keyLen);
			pos += key.length();

			int valLen = data.charAt(pos++);
			String val = data.substring(pos, pos + valLen);
			pos += val.length();

			// The base-36 text may carry a minus sign, because lookupName builds its key with the
			// signed BigInteger(byte[]) constructor and the two must compare equal.
			target.put(new BigInteger(val, 36), key);
		} while (pos < dataLen);
	}

	public static String remapDescriptor(String descriptor) {
		if (digest == null) {
			return descriptor;
		}
		try {

			// Counts the array dimensions, assuming the brackets lead. "[[Ljava/lang/String;"
			// gives lastIndexOf 1, so arrayDepth 2 and typePart "Ljava/lang/String;"; no bracket
			// gives -1 + 1 = 0.
			int arrayDepth = descriptor.lastIndexOf("[") + 1;
			String typePart = descriptor.substring(arrayDepth);

			// A primitive array such as "[I" leaves a one-char typePart and is returned as is.
			if (arrayDepth > 0 && typePart.length() == 1) {
				return descriptor;
			}

			boolean isObject = false;
			// Only the L...; form is unwrapped; a bare name like "java.lang.String" goes on with
			// isObject false. An empty descriptor throws here and the catch returns it.
			if (typePart.charAt(0) == 'L' && typePart.charAt(typePart.length() - 1) == ';') {
				isObject = true;
				typePart = typePart.substring(1, typePart.length() - 1);
			}

			// Dotted names are looked up in slash form and converted back afterwards, so the
			// caller gets the same style it passed in.
			boolean stripped = typePart.indexOf('.') > -1;
			if (stripped) {
				typePart = typePart.replace('.', '/');
			}

			// A class key is the internal name plus one separator, with no member part after it.
			String resolved = lookupName(typePart + separator);
			if (resolved == null) {
				return descriptor;
			}

			if (stripped) {
				resolved = resolved.replace('/', '.');
			}

			// Rebuilds the descriptor with the original bracket count and L...; wrapper around the
			// new name.
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < arrayDepth; ++i) {
				result.append('[');
			}
			if (isObject) {
				result.append('L');
			}
			result.append(resolved);
			if (isObject) {
				result.append(';');
			}

			return result.toString();
		} catch (Throwable error) {
			return descriptor;
		}
	}

	public static String remapMethod(String methodName, Class ownerClass, Class[] paramTypes) {
		if (digest == null) {
			return methodName;
		}
		if (ownerClass == null) {
			return methodName;
		}
		try {
			// The owner is keyed by its internal name, e.g. "java/util/Map$Entry".
			String ownerKey = ownerClass.getName().replace('.', '/');
			// With separator written S, run(String) yields the suffix "SrunSjava/lang/StringS" and
			// run() yields "SrunS". The return type is not part of the key.
			StringBuilder nameBuilder = new StringBuilder();
			nameBuilder.append(separator);
			nameBuilder.append(methodName);
			nameBuilder.append(separator);
			if (paramTypes != null && paramTypes.length > 0) {
				for (int i = 0; i < paramTypes.length; ++i) {
					// A class listed in classNames contributes its override instead of its own
					// internal name.
					nameBuilder.append(resolveClassName(paramTypes[i]));
					nameBuilder.append(separator);
				}
			}
			String suffix = nameBuilder.toString();

			// The declaring class is tried first, then each supertype in getHierarchy order; the
			// first hit wins.
			String result = lookupName(ownerKey + suffix);
			if (result != null) {
				return result;
			}

			String hierarchyResult = findInHierarchy(ownerClass, suffix);
			if (hierarchyResult == null) {
				return methodName;
			}

			return hierarchyResult;
		} catch (Throwable error) {
			return methodName;
		}
	}

	public static String remapField(Class ownerClass, String fieldName) {
		if (digest == null) {
			return fieldName;
		}
		if (ownerClass == null) {
			return fieldName;
		}
		try {
			String ownerKey = ownerClass.getName().replace('.', '/');
			StringBuilder nameBuilder = new StringBuilder();
			// A field suffix is separator plus name with no trailing separator, so field "x"
			// ("Sx") never shares a key with the no-argument method x() ("SxS").
			nameBuilder.append(separator);
			nameBuilder.append(fieldName);
			String suffix = nameBuilder.toString();

			String result = lookupName(ownerKey + suffix);
			if (result != null) {
				return result;
			}

			// Covers fields inherited from a superclass or interface whose key is stored under
			// that supertype.
			String hierarchyResult = findInHierarchy(ownerClass, suffix);
			if (hierarchyResult == null) {
				return fieldName;
			}

			return hierarchyResult;
		} catch (Throwable error) {
			return fieldName;
		}
	}

	// Looks up a key by its hash; misses are cached as an empty string.
	private static String lookupName(String key) {
		// The cache is checked before any hashing, so each distinct key is digested at most once
		// while its entry stays in the map.
		String cached = (String) cache.get(key);
		if (cached == null && cached != "") {
			// Reset is needed because the same digest instance is also used by applySaltXor.
			digest.reset();
			try {
				// If the charset is rejected nothing is fed in, and the hash of empty input is
				// used.
				digest.update(key.getBytes(charset));
			} catch (UnsupportedEncodingException error) {
				// silently handled
			}
			byte[] hash = digest.digest();
			// Signed interpretation, matching the form in which parseEntries stores its keys.
			BigInteger hashKey = new BigInteger(hash);

			cached = (String) hashToName.get(hashKey);
			if (cached != null) {
				// Stored names are masked per key, so the key itself is needed to recover the
				// name.
				cached = applySaltXor(key, cached);
				cache.put(key, cached);
			} else {
				// A miss is remembered as the literal "", so repeated failed lookups skip the
				// digest.
				cache.put(key, "");
			}
		}
		// Compared by reference against the same literal stored on a miss.
		if (cached == "") {
			return null;
		}
		return cached;
	}

	private static String applySaltXor(String methodRef, String encoded) {
		// Derives a mask from a digest of key plus salt, so equal stored values decode to
		// different names under different keys.
		digest.reset();
		byte[] keyBytes = null;
		try {
			keyBytes = (methodRef + salt).getBytes(charset);
		} catch (UnsupportedEncodingException error) {
			// silently handled
		}
		digest.update(keyBytes);
		byte[] hash = digest.digest();
		char[] decodedChars = encoded.toCharArray();
		StringBuilder result = new StringBuilder(decodedChars.length);
		for (int idx = 0; idx < decodedChars.length; ++idx) {
			char current = decodedChars[idx];
			// Both branches pick hash[idx % hash.length]; with a 16-byte hash, index 17 uses
			// hash[1].
			byte mask = idx < hash.length - 1 ? hash[idx] : hash[idx % hash.length];
			// The byte sign-extends before XOR: mask -1 with 'a' (0x61) gives 0xFFFFFF9E, cast to
			// char 0xFF9E. Since XOR undoes itself, the same routine also produces masked values.
			result.append((char) (current ^ mask));
		}
		return result.toString();
	}

	private static String findInHierarchy(Class ownerClass, String suffix) {
		ArrayList hierarchy = getHierarchy(ownerClass);
		int count = hierarchy.size();
		// Every supertype lookup passes through lookupName, so hits and misses are cached per full
		// key.
		for (int i = 0; i < count; ++i) {
			String className = (String) hierarchy.get(i);
			String result = lookupName(className + suffix);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	private static String resolveClassName(Class cls) {
		// Falls back to the internal name when the class has no override.
		if (classNames.containsKey(cls)) {
			return (String) classNames.get(cls);
		}
		return cls.getName().replace('.', '/');
	}

	private static ArrayList getHierarchy(Class ownerClass) {
		// Keyed by binary name only, and the list returned is the cached instance itself.
		String cacheKey = ownerClass.getName();
		ArrayList cached = (ArrayList) hierarchyCache.get(cacheKey);
		if (cached != null) {
			return cached;
		}

		ArrayList result = new ArrayList();
		// A fresh visited map per build keeps each supertype in the list once, even if it is
		// reached through several paths.
		collectHierarchy(ownerClass, result, new ConcurrentHashMap());
		hierarchyCache.put(cacheKey, result);
		return result;
	}

	private static void collectHierarchy(Class cls, ArrayList result, ConcurrentHashMap visited) {
		Class superClass = cls.getSuperclass();
		// Depth-first, superclass chain before interfaces. For C extends B implements I, with B
		// extending Object and neither B nor Object adding interfaces, the result is [B,
		// java/lang/Object, I]; C itself is not included.
		if (superClass != null && !visited.containsKey(superClass)) {
			result.add(toInternalName(superClass));
			visited.put(superClass, superClass);
			collectHierarchy(superClass, result, visited);
		}

		Class[] interfaces = cls.getInterfaces();
		for (int i = 0; i < interfaces.length; ++i) {
			Class iface = interfaces[i];
			// An interface reached both directly and through a superclass is added only once,
			// where it is first met.
			if (!visited.containsKey(iface)) {
				result.add(toInternalName(iface));
				visited.put(iface, iface);
				collectHierarchy(iface, result, visited);
			}
		}
	}

	private static String toInternalName(Class cls) {
		// Dots become slashes, so "java.util.Map$Entry" becomes "java/util/Map$Entry".
		return cls.getName().replace('.', '/');
	}

	// Decodes and caches an entry of the encoded string table.
	private static String decodeString(int seedLow, int seedHigh) {
		// Only the low 16 bits of seedLow XOR the mask are kept, and the result must fall in 0..12
		// to index the tables.
		int index = (seedLow ^ 0xffff85f0) & 0xFFFF;
		// Each slot is decoded only once; later calls return the stored string.
		if (decodedStrings[index] == null) {
			char[] data = encodedStrings[index].toCharArray();

			int keyByte;
			// The low byte of the first char chooses the starting key byte through the fixed table
			// below; only 255 reaches the default.
			int selector = data[0] & 255;
			switch (selector) {
				case 0:
					keyByte = 117;
					break;
				case 1:
					keyByte = 23;
					break;
				case 2:
					keyByte = 179;
					break;
				case 3:
					keyByte = 122;
					break;
				case 4:
					keyByte = 253;
					break;
				case 5:
					keyByte = 219;
					break;
				case 6:
					keyByte = 88;
					break;
				case 7:
					keyByte = 38;
					break;
				case 8:
					keyByte = 186;
					break;
				case 9:
					keyByte = 187;
					break;
				case 10:
					keyByte = 92;
					break;
				case 11:
					keyByte = 200;
					break;
				case 12:
					keyByte = 65;
					break;
				case 13:
					keyByte = 1;
					break;
				case 14:
					keyByte = 126;
					break;
				case 15:
					keyByte = 225;
					break;
				case 16:
					keyByte = 45;
					break;
				case 17:
					keyByte = 76;
					break;
				case 18:
					keyByte = 43;
					break;
				case 19:
					keyByte = 61;
					break;
				case 20:
					keyByte = 78;
					break;
				case 21:
					keyByte = 189;
					break;
				case 22:
					keyByte = 119;
					break;
				case 23:
					keyByte = 246;
					break;
				case 24:
					keyByte = 137;
					break;
				case 25:
					keyByte = 40;
					break;
				case 26:
					keyByte = 20;
					break;
				case 27:
					keyByte = 4;
					break;
				case 28:
					keyByte = 24;
					break;
				case 29:
					keyByte = 9;
					break;
				case 30:
					keyByte = 34;
					break;
				case 31:
					keyByte = 21;
					break;
				case 32:
					keyByte = 100;
					break;
				case 33:
					keyByte = 203;
					break;
				case 34:
					keyByte = 210;
					break;
				case 35:
					keyByte = 202;
					break;
				case 36:
					keyByte = 171;
					break;
				case 37:
					keyByte = 138;
					break;
				case 38:
					keyByte = 205;
					break;
				case 39:
					keyByte = 116;
					break;
				case 40:
					keyByte = 231;
					break;
				case 41:
					keyByte = 96;
					break;
				case 42:
					keyByte = 90;
					break;
				case 43:
					keyByte = 191;
					break;
				case 44:
					keyByte = 113;
					break;
				case 45:
					keyByte = 155;
					break;
				case 46:
					keyByte = 109;
					break;
				case 47:
					keyByte = 213;
					break;
				case 48:
					keyByte = 36;
					break;
				case 49:
					keyByte = 129;
					break;
				case 50:
					keyByte = 18;
					break;
				case 51:
					keyByte = 133;
					break;
				case 52:
					keyByte = 121;
					break;
				case 53:
					keyByte = 44;
					break;
				case 54:
					keyByte = 145;
					break;
				case 55:
					keyByte = 42;
					break;
				case 56:
					keyByte = 77;
					break;
				case 57:
					keyByte = 84;
					break;
				case 58:
					keyByte = 110;
					break;
				case 59:
					keyByte = 93;
					break;
				case 60:
					keyByte = 168;
					break;
				case 61:
					keyByte = 91;
					break;
				case 62:
					keyByte = 67;
					break;
				case 63:
					keyByte = 50;
					break;
				case 64:
					keyByte = 115;
					break;
				case 65:
					keyByte = 114;
					break;
				case 66:
					keyByte = 196;
					break;
				case 67:
					keyByte = 17;
					break;
				case 68:
					keyByte = 250;
					break;
				case 69:
					keyByte = 165;
					break;
				case 70:
					keyByte = 209;
					break;
				case 71:
					keyByte = 248;
					break;
				case 72:
					keyByte = 150;
					break;
				case 73:
					keyByte = 97;
					break;
				case 74:
					keyByte = 35;
					break;
				case 75:
					keyByte = 25;
					break;
				case 76:
					keyByte = 71;
					break;
				case 77:
					keyByte = 173;
					break;
				case 78:
					keyByte = 87;
					break;
				case 79:
					keyByte = 244;
					break;
				case 80:
					keyByte = 208;
					break;
				case 81:
					keyByte = 237;
					break;
				case 82:
					keyByte = 147;
					break;
				case 83:
					keyByte = 154;
					break;
				case 84:
					keyByte = 221;
					break;
				case 85:
					keyByte = 55;
					break;
				case 86:
					keyByte = 233;
					break;
				case 87:
					keyByte = 149;
					break;
				case 88:
					keyByte = 123;
					break;
				case 89:
					keyByte = 216;
					break;
				case 90:
					keyByte = 255;
					break;
				case 91:
					keyByte = 135;
					break;
				case 92:
					keyByte = 31;
					break;
				case 93:
					keyByte = 101;
					break;
				case 94:
					keyByte = 242;
					break;
				case 95:
					keyByte = 206;
					break;
				case 96:
					keyByte = 226;
					break;
				case 97:
					keyByte = 224;
					break;
				case 98:
					keyByte = 49;
					break;
				case 99:
					keyByte = 176;
					break;
				case 100:
					keyByte = 130;
					break;
				case 101:
					keyByte = 63;
					break;
				case 102:
					keyByte = 12;
					break;
				case 103:
					keyByte = 166;
					break;
				case 104:
					keyByte = 193;
					break;
				case 105:
					keyByte = 238;
					break;
				case 106:
					keyByte = 157;
					break;
				case 107:
					keyByte = 164;
					break;
				case 108:
					keyByte = 214;
					break;
				case 109:
					keyByte = 201;
					break;
				case 110:
					keyByte = 52;
					break;
				case 111:
					keyByte = 33;
					break;
				case 112:
					keyByte = 11;
					break;
				case 113:
					keyByte = 108;
					break;
				case 114:
					keyByte = 86;
					break;
				case 115:
					keyByte = 185;
					break;
				case 116:
					keyByte = 222;
					break;
				case 117:
					keyByte = 170;
					break;
				case 118:
					keyByte = 223;
					break;
				case 119:
					keyByte = 197;
					break;
				case 120:
					keyByte = 212;
					break;
				case 121:
					keyByte = 0;
					break;
				case 122:
					keyByte = 60;
					break;
				case 123:
					keyByte = 128;
					break;
				case 124:
					keyByte = 163;
					break;
				case 125:
					keyByte = 139;
					break;
				case 126:
					keyByte = 211;
					break;
				case 127:
					keyByte = 169;
					break;
				case 128:
					keyByte = 80;
					break;
				case 129:
					keyByte = 72;
					break;
				case 130:
					keyByte = 183;
					break;
				case 131:
					keyByte = 95;
					break;
				case 132:
					keyByte = 104;
					break;
				case 133:
					keyByte = 53;
					break;
				case 134:
					keyByte = 180;
					break;
				case 135:
					keyByte = 59;
					break;
				case 136:
					keyByte = 156;
					break;
				case 137:
					keyByte = 236;
					break;
				case 138:
					keyByte = 103;
					break;
				case 139:
					keyByte = 174;
					break;
				case 140:
					keyByte = 229;
					break;
				case 141:
					keyByte = 26;
					break;
				case 142:
					keyByte = 204;
					break;
				case 143:
					keyByte = 249;
					break;
				case 144:
					keyByte = 215;
					break;
				case 145:
					keyByte = 160;
					break;
				case 146:
					keyByte = 159;
					break;
				case 147:
					keyByte = 102;
					break;
				case 148:
					keyByte = 89;
					break;
				case 149:
					keyByte = 245;
					break;
				case 150:
					keyByte = 158;
					break;
				case 151:
					keyByte = 148;
					break;
				case 152:
					keyByte = 94;
					break;
				case 153:
					keyByte = 14;
					break;
				case 154:
					keyByte = 112;
					break;
				case 155:
					keyByte = 3;
					break;
				case 156:
					keyByte = 5;
					break;
				case 157:
					keyByte = 68;
					break;
				case 158:
					keyByte = 141;
					break;
				case 159:
					keyByte = 107;
					break;
				case 160:
					keyByte = 188;
					break;
				case 161:
					keyByte = 62;
					break;
				case 162:
					keyByte = 151;
					break;
				case 163:
					keyByte = 144;
					break;
				case 164:
					keyByte = 15;
					break;
				case 165:
					keyByte = 81;
					break;
				case 166:
					keyByte = 124;
					break;
				case 167:
					keyByte = 181;
					break;
				case 168:
					keyByte = 51;
					break;
				case 169:
					keyByte = 240;
					break;
				case 170:
					keyByte = 199;
					break;
				case 171:
					keyByte = 111;
					break;
				case 172:
					keyByte = 30;
					break;
				case 173:
					keyByte = 254;
					break;
				case 174:
					keyByte = 146;
					break;
				case 175:
					keyByte = 227;
					break;
				case 176:
					keyByte = 198;
					break;
				case 177:
					keyByte = 19;
					break;
				case 178:
					keyByte = 131;
					break;
				case 179:
					keyByte = 177;
					break;
				case 180:
					keyByte = 239;
					break;
				case 181:
					keyByte = 32;
					break;
				case 182:
					keyByte = 178;
					break;
				case 183:
					keyByte = 136;
					break;
				case 184:
					keyByte = 175;
					break;
				case 185:
					keyByte = 241;
					break;
				case 186:
					keyByte = 218;
					break;
				case 187:
					keyByte = 167;
					break;
				case 188:
					keyByte = 98;
					break;
				case 189:
					keyByte = 54;
					break;
				case 190:
					keyByte = 134;
					break;
				case 191:
					keyByte = 132;
					break;
				case 192:
					keyByte = 152;
					break;
				case 193:
					keyByte = 56;
					break;
				case 194:
					keyByte = 243;
					break;
				case 195:
					keyByte = 190;
					break;
				case 196:
					keyByte = 83;
					break;
				case 197:
					keyByte = 7;
					break;
				case 198:
					keyByte = 16;
					break;
				case 199:
					keyByte = 127;
					break;
				case 200:
					keyByte = 39;
					break;
				case 201:
					keyByte = 70;
					break;
				case 202:
					keyByte = 79;
					break;
				case 203:
					keyByte = 29;
					break;
				case 204:
					keyByte = 46;
					break;
				case 205:
					keyByte = 37;
					break;
				case 206:
					keyByte = 105;
					break;
				case 207:
					keyByte = 74;
					break;
				case 208:
					keyByte = 8;
					break;
				case 209:
					keyByte = 2;
					break;
				case 210:
					keyByte = 220;
					break;
				case 211:
					keyByte = 106;
					break;
				case 212:
					keyByte = 118;
					break;
				case 213:
					keyByte = 251;
					break;
				case 214:
					keyByte = 28;
					break;
				case 215:
					keyByte = 153;
					break;
				case 216:
					keyByte = 6;
					break;
				case 217:
					keyByte = 142;
					break;
				case 218:
					keyByte = 73;
					break;
				case 219:
					keyByte = 143;
					break;
				case 220:
					keyByte = 47;
					break;
				case 221:
					keyByte = 85;
					break;
				case 222:
					keyByte = 228;
					break;
				case 223:
					keyByte = 184;
					break;
				case 224:
					keyByte = 172;
					break;
				case 225:
					keyByte = 66;
					break;
				case 226:
					keyByte = 13;
					break;
				case 227:
					keyByte = 120;
					break;
				case 228:
					keyByte = 195;
					break;
				case 229:
					keyByte = 99;
					break;
				case 230:
					keyByte = 57;
					break;
				case 231:
					keyByte = 192;
					break;
				case 232:
					keyByte = 162;
					break;
				case 233:
					keyByte = 125;
					break;
				case 234:
					keyByte = 75;
					break;
				case 235:
					keyByte = 64;
					break;
				case 236:
					keyByte = 82;
					break;
				case 237:
					keyByte = 234;
					break;
				case 238:
					keyByte = 207;
					break;
				case 239:
					keyByte = 69;
					break;
				case 240:
					keyByte = 27;
					break;
				case 241:
					keyByte = 140;
					break;
				case 242:
					keyByte = 247;
					break;
				case 243:
					keyByte = 10;
					break;
				case 244:
					keyByte = 235;
					break;
				case 245:
					keyByte = 194;
					break;
				case 246:
					keyByte = 58;
					break;
				case 247:
					keyByte = 48;
					break;
				case 248:
					keyByte = 252;
					break;
				case 249:
					keyByte = 232;
					break;
				case 250:
					keyByte = 41;
					break;
				case 251:
					keyByte = 161;
					break;
				case 252:
					keyByte = 217;
					break;
				case 253:
					keyByte = 230;
					break;
				case 254:
					keyByte = 22;
					break;
				default:
					keyByte = 182;
			}
			int k1 = keyByte;
			// Two running keys are taken from the low and high bytes of seedHigh minus the key
			// byte, mod 256; a low byte of 10 with keyByte 20 gives k2 = -10 + 256 = 246.
			int k2 = (seedHigh & 255) - k1;
			if (k2 < 0) k2 += 256;
			int k3 = ((seedHigh & 65535) >>> 8) - k1;
			if (k3 < 0) k3 += 256;
			// Even positions use k2 and odd ones k3; the first char is decoded like the rest.
			for (int j = 0; j < data.length; ++j) {
				if (j % 2 == 0) {
					char c = data[j];
					data[j] = (char) (c ^ k2);
					// The key turns into an 8-bit right rotation by 3, then is mixed with the char
					// just decoded, so each output char depends on all earlier chars at the same
					// parity.
					k2 = ((k2 >>> 3 | k2 << 5) ^ data[j]) & 255;
				} else {
					char c = data[j];
					data[j] = (char) (c ^ k3);
					k3 = ((k3 >>> 3 | k3 << 5) ^ data[j]) & 255;
				}
			}
			// Interning makes equal decoded strings share one instance.
			decodedStrings[index] = new String(data).intern();
		}
		return decodedStrings[index];
	}
}
