/*
 * Creates an ipadic tokenizer from a builder that holds penalty and nakaguro options. When the
 * builder's loadDictionaries runs, it reads the trie, the connection costs, the token dictionary,
 * the character definitions and the unknown-word dictionary from class resources. build passes the
 * builder to configure, and tokenize returns the base class's token list. Options must be set
 * before loadDictionaries runs, because that method copies them.
 */
package com.cyvedex.kuromoji.ipadic;

import com.atilika.kuromoji.TokenizerBase;
import com.atilika.kuromoji.dict.CharacterDefinitions;
import com.atilika.kuromoji.dict.ConnectionCosts;
import com.atilika.kuromoji.dict.InsertedDictionary;
import com.atilika.kuromoji.dict.TokenInfoDictionary;
import com.atilika.kuromoji.dict.UnknownDictionary;
import com.atilika.kuromoji.dict.Dictionary;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import com.atilika.kuromoji.io.ByteBufferIO;

import com.atilika.kuromoji.viterbi.TokenFactory;
import com.atilika.kuromoji.viterbi.ViterbiNode;

import com.atilika.kuromoji.util.SimpleResourceResolver;

import com.atilika.kuromoji.io.IntegerArrayIO;

import com.atilika.kuromoji.trie.DoubleArrayTrie;

public class Tokenizer extends TokenizerBase {

	public Tokenizer() {
		this(new Tokenizer.Builder());
	}

	private Tokenizer(Tokenizer.Builder builder) {
		configure(builder);
	}

	public List<Token> tokenize(String text) {
		return this.createTokenList(text);
	}

	public static class Builder extends TokenizerBase.Builder {
		private static final int DEFAULT_KANJI_LENGTH_THRESHOLD = 2;
		private static final int DEFAULT_KANJI_PENALTY = 3000;
		private static final int DEFAULT_OTHER_LENGTH_THRESHOLD = 7;
		private static final int DEFAULT_OTHER_PENALTY = 1700;
		private int kanjiPenaltyLengthThreshold = DEFAULT_KANJI_LENGTH_THRESHOLD;
		private int kanjiPenalty = DEFAULT_KANJI_PENALTY;
		private int otherPenaltyLengthThreshold = DEFAULT_OTHER_LENGTH_THRESHOLD;
		private int otherPenalty = DEFAULT_OTHER_PENALTY;
		private boolean nakaguroSplit = false;

		public Builder() {
            super();
            // These are the feature layout values for the base builder: nine features per entry,
            // the reading at feature 7 and the part of speech at feature 0.
            this.totalFeatures = 9;
			this.readingFeature = 7;
			this.partOfSpeechFeature = 0;
            // Every token made through this builder is an ipadic Token, so tokenize can return
            // List<Token>.
            this.tokenFactory = new TokenFactory() {
                @Override
                public Token createToken(int wordId, String surface, ViterbiNode.Type type, int position, Dictionary dictionary) {
                    return new Token(wordId, surface, type, position, dictionary);
                }
            };
		}

		@Override
		public Tokenizer build() {
			return new Tokenizer(this);
		}

		public Builder isSplitOnNakaguro(boolean split) {
			this.nakaguroSplit = split;
			return this;
		}

		public Builder kanjiPenalty(int lengthThreshold, int penalty) {
            this.kanjiPenaltyLengthThreshold = lengthThreshold;
            this.kanjiPenalty = penalty;
			return this;
		}

		@Override
		public void loadDictionaries() {
			// The list is rebuilt on every call in a fixed order: kanji threshold, kanji penalty,
			// other threshold, other penalty; with the defaults it is [2, 3000, 7, 1700].
			this.penalties = new ArrayList<Integer>();
			this.penalties.add(this.kanjiPenaltyLengthThreshold);
			this.penalties.add(this.kanjiPenalty);
			this.penalties.add(this.otherPenaltyLengthThreshold);
			this.penalties.add(this.otherPenalty);

			SimpleResourceResolver resolver = new SimpleResourceResolver(this.getClass());
			this.resolver = resolver;
			try {
				this.doubleArrayTrie = DoubleArrayTrie.read(resolver.resolve("doubleArrayTrie.bin"));

				DataInputStream is = new DataInputStream(new BufferedInputStream(resolver.resolve("connectionCosts.bin")));
				// The connection-costs file is one int, the forward size, followed by a byte
				// buffer that is viewed as 16-bit values.
				int forwardSize = is.readInt();
				ShortBuffer buffer = ByteBufferIO.read(is).asShortBuffer();
				is.close();
                this.connectionCosts = new ConnectionCosts(forwardSize, buffer);
                this.tokenInfoDictionary = TokenInfoDictionary.newInstance(this.resolver);

				InputStream stream = resolver.resolve("characterDefinitions.bin");
				is = new DataInputStream(stream);
				int size = is.readInt();
				int[][] categoryDefinitions = new int[size][];

				int index;
				// Each entry is an index followed by an int array, and a negative index ends the
				// section; indexes that are not given stay null, and an index at or past size
				// throws.
				while ((index = is.readInt()) >= 0) {
					categoryDefinitions[index] = IntegerArrayIO.readArray(is);
				}

				int[][] codepointMappings = new int[is.readInt()][];

				while ((index = is.readInt()) >= 0) {
					codepointMappings[index] = IntegerArrayIO.readArray(is);
				}

				String[] categorySymbols = new String[is.readInt()];

				for(int i = 0; i < categorySymbols.length; ++i) {
					categorySymbols[i] = is.readUTF();
				}
				stream.close();

                this.characterDefinitions = new CharacterDefinitions(categoryDefinitions, codepointMappings, categorySymbols);
                // This runs only after the definitions are built, and it maps the middle dot to
                // the category named SYMBOL in the definitions' code point table.
                if (this.nakaguroSplit) {
                    // U+30FB KATAKANA MIDDLE DOT (nakaguro)
                    this.characterDefinitions.setCategories((char) 12539, new String[]{"SYMBOL"});
                }

                stream = resolver.resolve("unknownDictionary.bin");
                is = new DataInputStream(stream);
                // The unknown-dictionary stream holds three count-prefixed sections in order: int
                // arrays of each word's left id, right id and cost, int arrays of the word ids of
                // each character category, then entries that each carry their own count of UTF
                // feature strings.
                int num = is.readInt();
                int[][] costs = new int[num][];

                for(int j = 0; j < num; ++j) {
                    costs[j] = IntegerArrayIO.readArray(is);
                }

                num = is.readInt();
                int[][] entries = new int[num][];

                for(int j = 0; j < num; ++j) {
                    entries[j] = IntegerArrayIO.readArray(is);
                }

                num = is.readInt();
                String[][] features = new String[num][];

                for(int j = 0; j < num; ++j) {
                    int length = is.readInt();
                    String[] wordFeatures = new String[length];

                    for(int i = 0; i < length; ++i) {
                        wordFeatures[i] = is.readUTF();
                    }

                    features[j] = wordFeatures;
                }
                stream.close();

                this.unknownDictionary = new UnknownDictionary(this.characterDefinitions, entries, costs, features, this.totalFeatures);
                this.insertedDictionary = new InsertedDictionary(this.totalFeatures);
			} catch (Exception e) {
				// Any I/O, format or index error in any file aborts loading as an unchecked
				// exception; fields assigned before the failure keep their new values.
				throw new RuntimeException("Could not load dictionaries.", e);
			}
		}

		public Builder mode(TokenizerBase.Mode mode) {
			this.mode = mode;
			return this;
		}

		public Builder otherPenalty(int lengthThreshold, int penalty) {
            this.otherPenaltyLengthThreshold = lengthThreshold;
            this.otherPenalty = penalty;
			return this;
		}
	}
}
