package fr.dalrirex.exmo.cpsparql.parser;

/**
 * Cuts a query text, ended by '\0', into tokens: IRIs in angle brackets, literals with their
 * language or type, variables (?v, $v, ??p), numbers, names (keywords and prefixed names) and
 * one- or two-character operators. A '&lt;' starts an IRI when a '&gt;' closes it before any
 * blank.
 */
public class lexer1 {

	private TokenBuffer buffer = new TokenBuffer(0);
	private String text;
	private int pos;

	public lexer1(String text) {
		this.text = text;
		while (true) {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
				pos++;
			// A '\0' ends the text even when characters follow it.
			if (pos >= text.length() || text.charAt(pos) == '\0')
				break;
			int start = pos;
			token();
			TokenAddress token = new TokenAddress();
			token.address = start;
			token.text = text.substring(start, pos);
			buffer.tokenBuffer.add(token);
		}
	}

	public TokenBuffer getTokenBuffer() {
		return buffer;
	}

	private char at(int i) {
		// Reading past the end gives '\0', so lookahead never throws.
		return i < text.length() ? text.charAt(i) : '\0';
	}

	private boolean nameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == ':' || c == '.';
	}

	/** Moves pos past the token that starts there. */
	private void token() {
		char c = at(pos);
		if (c == '<') {
			int end = pos + 1;
			while (end < text.length() && text.charAt(end) != '>' && !Character.isWhitespace(text.charAt(end)) && text.charAt(end) != '<')
				end++;
			// Without a '>' before a blank or '<', the '<' is an operator, as in ?x < 5; "<>" is
			// not an IRI.
			if (at(end) == '>' && end > pos + 1) {
				pos = end + 1;
				return;
			}
		}
		if (c == '"' || c == '\'') {
			String quote = text.startsWith("" + c + c + c, pos) ? "" + c + c + c : "" + c;
			int end = text.indexOf(quote, pos + quote.length());
			// An unclosed literal runs to the end of the text.
			pos = end < 0 ? text.length() : end + quote.length();
			if (at(pos) == '@') {
				pos++;
				while (Character.isLetterOrDigit(at(pos)) || at(pos) == '-')
					pos++;
			} else if (at(pos) == '^' && at(pos + 1) == '^') {
				pos += 2;
				if (at(pos) == '<')
					pos = text.indexOf('>', pos) + 1;
				else
					name();
			}
		} else if (c == '?' || c == '$') {
			pos++;
			// A second '?' makes a path variable such as ??p.
			if (at(pos) == '?')
				pos++;
			while (Character.isLetterOrDigit(at(pos)) || at(pos) == '_')
				pos++;
		} else if (Character.isDigit(c) || (c == '-' && Character.isDigit(at(pos + 1)))) {
			pos++;
			while (Character.isDigit(at(pos)))
				pos++;
			if (at(pos) == '.' && Character.isDigit(at(pos + 1)))
				for (pos++; Character.isDigit(at(pos)); pos++);
			// An exponent needs a digit, after an optional sign: 1e5 and 2E-3 are numbers, while
			// 1e stops after the 1.
			if ((at(pos) == 'e' || at(pos) == 'E') && (Character.isDigit(at(pos + 1)) || "+-".indexOf(at(pos + 1)) >= 0 && Character.isDigit(at(pos + 2))))
				for (pos += 2; Character.isDigit(at(pos)); pos++);
		} else if (Character.isLetter(c) || c == '_' || c == ':') {
			name();
		} else if ((c == '&' && at(pos + 1) == '&') || (c == '|' && at(pos + 1) == '|') || ("<>!".indexOf(c) >= 0 && at(pos + 1) == '=')) {
			pos += 2;
		} else {
			pos++;
		}
	}

	/** A name, which does not end with a dot. */
	private void name() {
		int start = pos;
		while (nameChar(at(pos)))
			pos++;
		// Trailing dots are given back so that ex:a. ends a triple; at least one character is
		// kept.
		while (pos > start + 1 && at(pos - 1) == '.')
			pos--;
	}
}
