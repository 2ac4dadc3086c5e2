package com.SoldeBex.Application;

public class AppFlags {
	private final static String[] strings;

	// Decodes the class's string table chunk by chunk and fills the public text fields from it.
	static {
		String[] decoded = new String[7]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\n';
		int position = -1;
		if (source.isEmpty()) { strings = decoded; secondaryText = strings[3]; primaryText = strings[0]; tertiaryText = strings[5]; printLines = new String[] { strings[1], strings[4], strings[6] }; } else
	outer:
		while (true) {
			int key = 30;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0: {
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									break;
								}
								strings = decoded;
								secondaryText = strings[3];
								primaryText = strings[0];
								tertiaryText = strings[5];
								String[] lines = new String[3];
								lines[0] = strings[1];
								lines[1] = strings[4];
								lines[2] = strings[6];
								printLines = lines;
								break outer;
							}
							default: {
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\u0004';
								position = -1;
								break;
							}
						}
						key = 104;
						position++;
						chunk = source.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 59;
							break;
						case 1:
							mask = 108;
							break;
						case 2:
							mask = 68;
							break;
						case 3:
							mask = 118;
							break;
						case 4:
							mask = 111;
							break;
						case 5:
							mask = 62;
							break;
						default:
							mask = 93;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	public static String[] printLines;
	public static final String primaryText;
	public static final String secondaryText;
	public static final String tertiaryText;

	public static void print()
	{
		int i = Environment.getPrintFlag();

		System.out.println();
		System.out.println( strings[ 2 ] );
		int s = printLines.length;
		for ( int j = 0; j < s; j++)
		{
			System.out.println( printLines[j] );
			if ( i != 0 )
			{
				return;
			}

		}
		System.out.println();
	}

}
