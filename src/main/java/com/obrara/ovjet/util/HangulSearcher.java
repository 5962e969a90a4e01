package com.obrara.ovjet.util;

/**
 * Prefix search that splits syllables into compatibility jamo, so a partly typed syllable still
 * matches.
 */
public class HangulSearcher 
{	
	static final char[] ChoSung = {/*ㄱ*/ 0x3131, /*ㄲ*/ 0x3132, /*ㄴ*/ 0x3134, /*ㄷ*/ 0x3137, /*ㄸ*/ 0x3138, /*ㄹ*/ 0x3139, /*ㅁ*/ 0x3141, /*ㅂ*/ 0x3142, /*ㅃ*/ 0x3143, /*ㅅ*/ 0x3145, /*ㅆ*/ 0x3146, /*ㅇ*/ 0x3147, /*ㅈ*/ 0x3148, /*ㅉ*/ 0x3149, /*ㅊ*/ 0x314a, /*ㅋ*/ 0x314b, /*ㅌ*/ 0x314c, /*ㅍ*/ 0x314d, /*ㅎ*/ 0x314e };
	static final char[] JwungSung = {/*ㅏ*/ 0x314f, /*ㅐ*/ 0x3150, /*ㅑ*/ 0x3151, /*ㅒ*/ 0x3152, /*ㅓ*/ 0x3153, /*ㅔ*/ 0x3154, /*ㅕ*/ 0x3155, /*ㅖ*/ 0x3156, /*ㅗ*/ 0x3157, /*ㅘ*/ 0x3158, /*ㅙ*/ 0x3159, /*ㅚ*/ 0x315a, /*ㅛ*/ 0x315b, /*ㅜ*/ 0x315c, /*ㅝ*/ 0x315d, /*ㅞ*/ 0x315e, /*ㅟ*/ 0x315f, /*ㅠ*/ 0x3160, /*ㅡ*/ 0x3161, /*ㅢ*/ 0x3162, /*ㅣ*/ 0x3163 };
	static final char[] JongSung = {/*없음*/ 0, /*ㄱ*/ 0x3131, /*ㄲ*/ 0x3132, /*ㄳ*/ 0x3133, /*ㄴ*/ 0x3134, /*ㄵ*/ 0x3135, /*ㄶ*/ 0x3136, /*ㄷ*/ 0x3137, /*ㄹ*/ 0x3139, /*ㄺ*/ 0x313a, /*ㄻ*/ 0x313b, /*ㄼ*/ 0x313c, /*ㄽ*/ 0x313d, /*ㄾ*/ 0x313e, /*ㄿ*/ 0x313f, /*ㅀ*/ 0x3140, /*ㅁ*/ 0x3141, /*ㅂ*/ 0x3142, /*ㅄ*/ 0x3144, /*ㅅ*/ 0x3145, /*ㅆ*/ 0x3146, /*ㅇ*/ 0x3147, /*ㅈ*/ 0x3148, /*ㅊ*/ 0x314a, /*ㅋ*/ 0x314b, /*ㅌ*/ 0x314c, /*ㅍ*/ 0x314d, /*ㅎ*/ 0x314e }; 
	
	public static boolean matchString(String value, String search) 
	{
		String s1 = hangulToJaso(value);
		String s2 = hangulToJaso(search);
		// For example, "하" (ㅎㅏ) matches "한국" (ㅎㅏㄴ…). An empty search matches every value.
		return s1.startsWith(s2);
	}
			
	public static String hangulToJaso(String s) 
	{
		int korBase = 0xAC00;
		int korLast = 0xD7A3;
		String res = "";
		
		for(int i=0; i<s.length(); i++) 
		{
			char ch = s.charAt(i);
			
			if(ch >= korBase && ch <= korLast) 
			{
				int offset = ch - korBase;
				
				// Syllable offset = (initial × 21 + medial) × 28 + final. For example, 한 is
				// 0xD55C, which gives offset 10588. 10588 / 588 = 18 (ㅎ); the remainder 4 / 28 = 0
				// (ㅏ); 4 % 28 = 4 (ㄴ).
				int ch1 = offset / (21 * 28);
				res += ChoSung[ch1];
				
				offset %= (21 * 28);
					
				int ch2 = offset / 28;
				res += JwungSung[ch2];
				
				int ch3 = offset % 28;
				
				// Final index 0 means no final consonant, so nothing is appended.
				if(ch3 != 0) 
				{
					res += JongSung[ch3];
				}
			}
			else 
			{				
				// Non-syllable characters, including standalone jamo, are copied unchanged.
				res += ch;
			}
		}
		
		return res;
	}
}
