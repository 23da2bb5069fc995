package fr.dalrirex.exmo.cpsparql.torteRia;

public class NumericType {

	public NumericType(String token){

			Debug = false;
			type = new String("");

			if(integer(token))
				type = "<http://www.w3.org/2001/XMLSchema#integer>";
			else
				if(decimal(token))
					type = "<http://www.w3.org/2001/XMLSchema#decimal>";
				else
					if(double1(token)) //double
						type = "<http://www.w3.org/2001/XMLSchema#double>";
					else 
						type = "";

	}

	public String getType(){

		return type;   
	}
	
	
	public boolean integer(String token){
		// '[-+]?[0-9]+'
		if(Debug){System.out.println("we are at integer()");}
		
		int i=0;
		
		if(token.length()>0){
		
			if(token.charAt(i) == '-' || token.charAt(i) == '+'){
				i++;
			}
		
			boolean plus = true;
		
			plus = digit(token.charAt(i++));
			//a '\u0000' marks the end of the token
			while(plus && i<token.length() && token.charAt(i) != '\u0000'){
				plus = digit(token.charAt(i++));
			}
		
			if(Debug){System.out.println("we exit at integer()");}
	
			return plus;
		}
		else return false;
	}

	public boolean double1(String token){
		  
		if(Debug){System.out.println("we are at double1()");}
		
		//(decimal or integer) extension
		boolean double1;
		String token1="";
		String token2="";
		int pos = -1;
		
		pos = token.indexOf(101);
		if(pos<0) pos = token.indexOf(69);
				
		if(pos<0)
		 double1 = false;
		else {
			for(int j=0; j<token.length();j++)
				if(j< pos)
					token1 = token1 + token.charAt(j);
				else
					token2 = token2 + token.charAt(j);
			token1 = token1 + '\u0000';
			token2 = token2 + '\u0000';
			if(decimal(token1)){
				if(exponent(token2)){
					double1 = true;
				}
				else double1 = false;
			}
			else if(integer(token1)){
						 if(exponent(token2)){
						   double1 = true;
						 }
						 else double1 = false;
					 }
			else double1 =  false;
		}

		if(Debug){System.out.println("we exit at double1()");}

		return double1;
	}
  
	public boolean digit(char c){
	
		if(c>='0' && c<='9')
			return true;
	
		else return false;
	}

	// [+-]?[0-9]+\.[0-9]*|\.[0-9]+
  public boolean decimal(String token){

	  if(Debug){System.out.println("we are at decimal()");}
	  
	  boolean firstchoice = false;
	  boolean secondchoice = false;
	  int i=0;
	  int j;
	
	  if(token.charAt(i) == '-' || token.charAt(i) == '+')
			i++;
	
	  if(token.charAt(i) == '.')//\.[0-9]+
	  {
	    boolean plus = true;
	    i++;
	
		plus = digit(token.charAt(i));
		if(plus){
	    while(plus){
	     i++;
	     if(i >= token.length() || token.charAt(i) == '\u0000') //end of token
	     break;
	     else plus = digit(token.charAt(i));
	    }
		}
	  firstchoice = plus ? true : false;
	  } else if(digit(token.charAt(i))){  //[+-]?[0-9]+\.[0-9]*
		  
		  int pos = token.indexOf('.');
		  
		  if(pos > 0){
			String token1=""; 
			String token2=""; 
			for(j=0; j<token.length();j++)
				if(j< pos)
					token1 = token1 + token.charAt(j);
				else if(j > pos)
						token2 = token2 + token.charAt(j);
			token1 = token1 + '\u0000';
			token2 = token2 + '\u0000';
			if(integer(token1) && (integer(token2) || token2.equals("\u0000"))){
				secondchoice = true;
			}
			else secondchoice = false;
		  }
	  } else j=0;
	  
	  boolean decimal = firstchoice || secondchoice ? true : false;

	  if(Debug){System.out.println("we exit at decimal()");}
	  
	  return decimal;
  
  }

	public boolean exponent(String token){ //[eE][+-]?[0-9]+
		int i=0;
		boolean exponent;

		if(Debug){System.out.println("we are at exponent()");}

		if(token.charAt(i) == 'e' || token.charAt(i) == 'E'){
			i++;
			if(token.charAt(i) == '-' || token.charAt(i) == '+')
				i++;
		    String token1="";
		    for(int j=i;j<token.length();j++)
		    	   token1 = token1 + token.charAt(j);
			token1 = token1 + '\u0000';
			if(integer(token1))
				exponent = true;
			else
				exponent = false;
		}
		else
			exponent = false;

		if(Debug){System.out.println("we are at exponent()");}

		return exponent; 
	}


private boolean Debug=true;

private String type;
}
