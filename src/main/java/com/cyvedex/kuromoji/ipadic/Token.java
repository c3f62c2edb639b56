/*
 * Token returned by the ipadic tokenizer, whose accessors read the base class's feature list at
 * fixed positions: part-of-speech levels at 4 to 7, conjugation type and form at 8 and 9, then
 * base form, reading and pronunciation at 10 to 12. These count the four leading dictionary
 * columns, which the base class's getFeature takes off, so they reach the nine features at 0 to 8.
 */
package com.cyvedex.kuromoji.ipadic;

import com.atilika.kuromoji.TokenBase;
import com.atilika.kuromoji.dict.Dictionary;

import com.atilika.kuromoji.viterbi.ViterbiNode;

public class Token extends TokenBase {
	
	public Token(int wordId, String surface, ViterbiNode.Type type, int position, Dictionary dictionary) {
		super(wordId, surface, type, position, dictionary);
	}

	public String getPartOfSpeechLevel1() {
		return getFeature(4);
	}
	
	public String getPartOfSpeechLevel2() {
		return getFeature(5);
	}
	
	public String getPartOfSpeechLevel3() {
		return getFeature(6);
	}
	
	public String getPartOfSpeechLevel4() {
		return getFeature(7);
	}

	public String getConjugationType() {
		return getFeature(8);
	}

	public String getConjugationForm() {
		return getFeature(9);
	}

	public String getBaseForm() {
		return getFeature(10);
	}

	public String getReading() {
		return getFeature(11);
	}

	public String getPronunciation() {
		return getFeature(12);
	}
}
