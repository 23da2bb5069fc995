/*
 * Classifies a token as an XSD integer, decimal or double with hand-written checks and keeps the
 * matching datatype IRI, or an empty string when none fits. The constructor tries integer(),
 * decimal() and double1() in turn. double1() splits the token at its first e, or at E when there
 * is no e, and decimal() splits it at its dot. Each part gets a trailing '\0' sentinel before it
 * is passed on to integer(), decimal() or exponent(), which stop at that sentinel.
 */
package TorteRia;

public class NumericType {

	public NumericType(String str) {
		Debug = false;
		type = "";
		
		// For example, 42 gives integer, .5 and 3.14 give decimal, and 1.5e3 gives double; abc or
		// an empty string leaves type empty.
		if (this.integer(str))
			this.type = "<http://www.w3.org/2001/XMLSchema#integer>";
		else
		if (this.decimal(str))
			this.type = "<http://www.w3.org/2001/XMLSchema#decimal>";
		else 
		if (this.double1(str))
			this.type = "<http://www.w3.org/2001/XMLSchema#double>";
		else
			this.type = "";
	}

	public String getType(){
		return type;
	}
	
	public boolean integer(String token)	{//INTEGER       ::= [+-]? [0-9]+
		if (Debug)
			System.out.println("we are at integer()");
		
		if(token.length()>0)
		{
			int i=0;		
			if (token.charAt(0)=='-' || token.charAt(0)=='+')
				i++;
			
			boolean plus= true;
			// An empty string returns false before this point, and a sign alone has no digit.
			plus= i< token.length() && this.digit(token.charAt(i++));
			// The loop stops at the end of the token or at the '\0' that double1() and decimal()
			// append.
			while(plus  &&  i< token.length() && token.charAt(i)!='\0')
				plus=this.digit(token.charAt(i++));
			
			if (Debug)
				System.out.println("we exit at integer()");
			
			return plus;
		}
		else
			return false;
	}

	public boolean double1(String token)	{//DOUBLE        ::= [+-]? ([0-9]+ '.' [0-9]* EXPONENT | '.' [0-9]+ EXPONENT | [0-9]+ EXPONENT)
		if (Debug)
			System.out.println("we are at double1()");
		
		String token1="";
		String token2="";
		int pos=-1;
		pos=token.indexOf('e');
		if (pos<0)
			pos=token.indexOf('E');
		
		if (pos<0)
		{
			if (Debug)
				System.out.println("we exit at double1()");
			return false;
		}
		
		for(int j=0;j<token.length();j++)
		{
				if(j<pos)
					token1+=token.charAt(j);
				else
					token2+=token.charAt(j);
		}		
		
		// The sentinels let the checks stop early and give exponent() a second character to read:
		// for 1e the exponent part is e and '\0', so charAt(1) exists, and integer() then finds no
		// digit and fails.
		token1+='\0';
		token2+='\0';
		
		boolean s1=false,s2=false,s3=false;
		// Trace for 1.5e3: decimal() accepts 1.5 with its sentinel, then exponent() drops the e of
		// e3 and passes 3 plus sentinels to integer(), which accepts it, so s1 is true.
		if(this.decimal(token1))
		{
			if (this.exponent(token2))
				s1=true;
			else s1=false;
		}
		else if(this.integer(token1))
		{
			if(this.exponent(token2))
				s2= true;
			else s2=false;
		}
		else s3=false;
		
		if (Debug)
			System.out.println("we exit at double1()");
		
		return s1||s2||s3;
	}

	public boolean digit(char c){//[0-9]
		if(c>='0'&& c<='9')
			return true;
		else 
			return false;
	}

	public boolean decimal(String token){//       ::= [+-]? [0-9]* "." [0-9]+
		if(Debug)
			System.out.println("we are at decimal()");
		
		int i=0; 
		boolean firstchoice=false;
		boolean secondchoice=false;
		//check [+-]
		if (token.length()>0 && (token.charAt(0)=='-' || token.charAt(0)=='+'))
			i++;
		
		// An empty token, or a sign alone, is no decimal.
		if(i< token.length() && token.charAt(i) == '.')
		{
			boolean plus=true;
			// The dot must be followed by at least one digit, so a dot alone or +. fails, while .5
			// passes.
			plus=++i< token.length() && digit(token.charAt(i));	
			while(plus){
				// The loop stops at the end of the token or at an appended '\0'.
				if (++i>=token.length() || token.charAt(i)=='\0')
					break;
				plus=digit(token.charAt(i));	
			}
			if (plus)
				firstchoice= true;
			else
				firstchoice=false;
		}
		else if(i< token.length() && digit(token.charAt(i)))
		{
			int pos=0;
			pos=token.indexOf('.');
			
			// A dot must come after the first character; token1 keeps any sign, so -1.5 splits
			// into -1 and 5.
			if (pos>0)
			{
				int j=0;
				String token1="";
				String token2="";
				
				for(j=0;j<token.length();j++)
				{
					if(j<pos)
						token1+=token.charAt(j);
					else if (j>pos)
							token2+=token.charAt(j);
				}
				token1+='\0';
				token2+='\0';
				
				// When token2 is only "\0", nothing followed the dot, so 7. is accepted; a second
				// dot, as in 1.2.3, makes integer(token2) fail.
				if(integer(token1) && (integer(token2) || token2.equals("\0")))
					secondchoice=true;
				else secondchoice=false;				
			}
		}
		
		if(Debug)
			System.out.println("we exit at decimal()");
		
		return firstchoice||secondchoice;
	}

	public boolean exponent(String token){	//([eE] [+-]? [0-9]+)	
		
		if (Debug)
			System.out.println("we are at exponent()");
		
		boolean s;
		int i=0;
		
		if (token.charAt(0) == 'e'|| token.charAt(0) == 'E' )
		{
			++i;
			if (token.charAt(i)=='-' || token.charAt(i)=='+')
				++i;
			
			String token1="";
			for(int j=i;j<token.length();j++)
				token1+=token.charAt(j);
			
			token1+='\0';
			if(this.integer(token1))
				s= true;
			else s= false;
		}
		else s=false;
		
		if (Debug)
			System.out.println("we are at exponent()");
		
		return s;
	}
	private boolean Debug;
	private String type;
}
