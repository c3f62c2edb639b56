/*
 * Checks the IPADIC tokenizer's segmentation and per-token features, the nakaguro split option,
 * and how search and extended modes break long or unknown words. Tokens are compared by their
 * surface strings.
 */
package com.cyvedex.kuromoji.ipadic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TokenizerTest {
    /**
     * Surfaces keep token order, so each assertion compares the whole segmentation.
     */
    private static List<String> surfaces(List<Token> tokens) {
        List<String> result = new ArrayList<>();
        for (Token token : tokens) {
            result.add(token.getSurface());
        }
        return result;
    }

    @Test
    public void tokenizeGivesIpadicSegmentsAndFeatures() {
        List<Token> tokens = new Tokenizer().tokenize("東京都に住んでいます");
        assertEquals(List.of("東京", "都", "に", "住ん", "で", "い", "ます"), surfaces(tokens));
        // Token 3 is the verb stem, whose features give its conjugation, its base form 住む and its
        // reading スン.
        Token sumu = tokens.get(3);
        assertEquals("動詞", sumu.getPartOfSpeechLevel1());
        assertEquals("自立", sumu.getPartOfSpeechLevel2());
        assertEquals("*", sumu.getPartOfSpeechLevel3());
        assertEquals("*", sumu.getPartOfSpeechLevel4());
        assertEquals("五段・マ行", sumu.getConjugationType());
        assertEquals("連用タ接続", sumu.getConjugationForm());
        assertEquals("住む", sumu.getBaseForm());
        assertEquals("スン", sumu.getReading());
        assertEquals("スン", sumu.getPronunciation());
        assertEquals("固有名詞", tokens.get(0).getPartOfSpeechLevel2());
        // Empty input yields no tokens.
        assertTrue(new Tokenizer().tokenize("").isEmpty());
    }

    @Test
    public void nakaguroSplitsOnlyWhenAsked() {
        String text = "ニューヨーク・ヤンキース";
        assertEquals(List.of("ニューヨーク", "・", "ヤンキース"),
                surfaces(new Tokenizer.Builder().isSplitOnNakaguro(true).build().tokenize(text)));
        // By default the dotted katakana run stays one token. With isSplitOnNakaguro(true) the dot
        // becomes its own token between the two halves.
        assertEquals(List.of("ドロポン・ガリュース"), surfaces(new Tokenizer().tokenize("ドロポン・ガリュース")));
        assertEquals(List.of("ドロポン", "・", "ガリュース"),
                surfaces(new Tokenizer.Builder().isSplitOnNakaguro(true).build().tokenize("ドロポン・ガリュース")));
    }

    @Test
    public void searchModePenaltiesSplitLongKanjiWords() {
        String text = "関西国際空港";
        // Normal mode keeps the compound whole, and search mode's penalties split it into three
        // words.
        assertEquals(List.of(text), surfaces(new Tokenizer().tokenize(text)));
        assertEquals(List.of("関西", "国際", "空港"),
                surfaces(new Tokenizer.Builder().mode(Tokenizer.Mode.SEARCH).build().tokenize(text)));
        // Raising the kanji penalty thresholds to 100 and 3000 keeps it whole again in search
        // mode.
        assertEquals(List.of(text),
                surfaces(new Tokenizer.Builder().mode(Tokenizer.Mode.SEARCH).kanjiPenalty(100, 3000).build().tokenize(text)));
        // Extended mode splits the unknown katakana word into single characters.
        assertEquals(List.of("ド", "ロ", "ポ", "ン"),
                surfaces(new Tokenizer.Builder().mode(Tokenizer.Mode.EXTENDED).build().tokenize("ドロポン")));
    }
}
