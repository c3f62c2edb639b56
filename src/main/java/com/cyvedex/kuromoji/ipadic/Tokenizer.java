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
import java.nio.ByteBuffer;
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
		private int kanjiPenaltyLengthTreshold = 2;
		private int kanjiPenalty = 3000;
		private int otherPenaltyLengthThreshold = 7;
		private int otherPenalty = 1700;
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
                public Token createToken(int wordId, String surface, ViterbiNode.Type features, int position, Dictionary type) {
                    return new Token(wordId, surface, features, position, type);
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

		public Builder kanjiPenalty(int lengthTreshold, int penalty) {
            this.kanjiPenaltyLengthTreshold = lengthTreshold;
            this.kanjiPenalty = penalty;
			return this;
		}

		@Override
		public void loadDictionaries() {
			// The list is rebuilt on every call in a fixed order: kanji threshold, kanji penalty,
			// other threshold, other penalty; with the defaults it is [2, 3000, 7, 1700].
			this.penalties = new ArrayList<Integer>();
			this.penalties.add(this.kanjiPenaltyLengthTreshold);
			this.penalties.add(this.kanjiPenalty);
			this.penalties.add(this.otherPenaltyLengthThreshold);
			this.penalties.add(this.otherPenalty);

			Class aClass = this.getClass();
			SimpleResourceResolver resolver = new SimpleResourceResolver(aClass);
			this.resolver = resolver;
			try {
				this.doubleArrayTrie = DoubleArrayTrie.read(resolver.resolve("doubleArrayTrie.bin"));

				DataInputStream is = new DataInputStream(new BufferedInputStream(((SimpleResourceResolver) this.resolver).resolve("connectionCosts.bin")));
				// The connection-costs file is one int, the forward size, followed by a byte
				// buffer that is viewed as 16-bit values.
				int forwardSize = is.readInt();
				ByteBuffer bytebuffer = ByteBufferIO.read(is);
				ShortBuffer buffer = bytebuffer.asShortBuffer();
				is.close();
                ConnectionCosts map = new ConnectionCosts(forwardSize, buffer);
                this.connectionCosts = map;
                TokenInfoDictionary dictionary = TokenInfoDictionary.newInstance(this.resolver);
                this.tokenInfoDictionary = dictionary;

				InputStream stream = ((SimpleResourceResolver) this.resolver).resolve("characterDefinitions.bin");
				is = new DataInputStream(stream);
				int size = is.readInt();
				int[][] map1 = new int[size][];

				int count;
				// Each entry is an index followed by an int array, and a negative index ends the
				// section; indexes that are not given stay null, and an index at or past size
				// throws.
				while ((count = is.readInt()) >= 0) {
					map1[count] = IntegerArrayIO.readArray(is);
				}

				DataInputStream is2 = new DataInputStream(stream);
				int[][] map2 = new int[is2.readInt()][];

				while ((count = is2.readInt()) >= 0) {
					map2[count] = IntegerArrayIO.readArray(is2);
				}

				is2 = new DataInputStream(stream);
				String[] value = new String[is2.readInt()];

				for(int i = 0; i < value.length; ++i) {
					value[i] = is2.readUTF();
				}
				stream.close();

				CharacterDefinitions definitions = new CharacterDefinitions(map1, map2, value);
                this.characterDefinitions = definitions;
                // This runs only after the definitions are built, and it maps the middle dot to
                // the category named SYMBOL in the definitions' code point table.
                if (this.nakaguroSplit) {
                    // U+30FB KATAKANA MIDDLE DOT (nakaguro)
                    this.characterDefinitions.setCategories((char) 12539, new String[]{"SYMBOL"});
                }

                resolver = (SimpleResourceResolver) this.resolver;
                definitions = this.characterDefinitions;
                int totalFeatures = this.totalFeatures;
                stream = resolver.resolve("unknownDictionary.bin");
                is2 = new DataInputStream(stream);
                // The unknown-dictionary stream holds three count-prefixed sections in order: int
                // arrays for category ids, int arrays for invoke keys, then entries that each
                // carry their own count of UTF strings.
                int num = is2.readInt();
                int[][] unkCharCategoryIds = new int[num][];

                for(int j = 0; j < num; ++j) {
                    unkCharCategoryIds[j] = IntegerArrayIO.readArray(is2);
                }

                is2 = new DataInputStream(stream);
                num = is2.readInt();
                int[][] unkInvokeUnknownKey = new int[num][];

                for(int j = 0; j < num; ++j) {
                    unkInvokeUnknownKey[j] = IntegerArrayIO.readArray(is2);
                }

                is2 = new DataInputStream(stream);
                num = is2.readInt();
                String[][] unkPos = new String[num][];

                for(int j = 0; j < num; ++j) {
                    DataInputStream dis = new DataInputStream(is2);
                    int length = dis.readInt();
                    String[] temp = new String[length];

                    for(int i = 0; i < length; ++i) {
                        temp[i] = dis.readUTF();
                    }

                    unkPos[j] = temp;
                }
                stream.close();

                UnknownDictionary unknown = new UnknownDictionary(definitions, unkInvokeUnknownKey, unkCharCategoryIds, unkPos, totalFeatures);
                this.unknownDictionary = unknown;
				InsertedDictionary dictionary1 = new InsertedDictionary(this.totalFeatures);
                this.insertedDictionary = dictionary1;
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

		public Builder otherPenalty(int lengthTreshold, int penalty) {
            this.otherPenaltyLengthThreshold = lengthTreshold;
            this.otherPenalty = penalty;
			return this;
		}
	}
}
