package com.syranor.EngineV4s.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a field's text within _maxByte bytes in the platform charset, the encoding IME_GETTEXT
 * sends, by cutting typed or pasted text where it would pass the limit. 0 or less means no limit.
 */
public class ByteLengthFilter implements InputFilter {

	public int _maxByte;

	public void setMaxByte(int maxByte) {
		_maxByte = maxByte;
	}

	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		if (_maxByte <= 0) return null;
		String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
		int room = _maxByte - kept.getBytes().length;
		int cut = start;
		while (cut < end) {
			int next = Character.isHighSurrogate(source.charAt(cut)) && cut + 1 < end ? cut + 2 : cut + 1;
			room -= source.subSequence(cut, next).toString().getBytes().length;
			if (room < 0) break;
			cut = next;
		}
		return cut == end ? null : source.subSequence(start, cut);
	}
}
