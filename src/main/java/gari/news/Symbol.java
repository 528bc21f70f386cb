/*
 * Symbol holds one fixed-width symbol record, cut into six string fields by consecutive substring
 * calls using the length constants. The fields are not trimmed, so any padding in the record stays
 * in the returned values.
 */
package gari.news;

public class Symbol
{
     public Symbol( String buff )
          throws ParsingException
     {
          parse( buff );
     }

     public String getSymbol()
     {
          return m_symbol;
     }

     public String getName()
     {
          return m_name;
     }

     public String getExchange()
     {
          return m_exchange;
     }
     
     public String getNoTrade()
     {
          return m_noTrade;
     }
     
     public String getCusip()
     {
          return m_cusip;
     }
     
     public String getType()
     {
          return m_type;
     }

     /**
      * Each field starts where the previous one ended: symbol 0–8, name 8–73, exchange 73–76,
      * no-trade 76–77, CUSIP 77–89, type 89–91. A buffer shorter than 91 characters makes
      * String.substring throw StringIndexOutOfBoundsException, which SymbolAnswer catches and
      * logs.
      */
     private void parse( String buff )
          throws ParsingException
     {
          int ptr = 0;
          m_symbol = buff.substring( ptr, SYMBOL_LEN );
          ptr = SYMBOL_LEN;
          m_name = buff.substring( ptr, ptr + NAME_LEN );
          ptr += NAME_LEN;
          m_exchange = buff.substring( ptr, ptr + EXCHANGE_LEN );
          ptr += EXCHANGE_LEN;
          m_noTrade = buff.substring( ptr, ptr + NOTRADE_LEN );
          ptr += NOTRADE_LEN;
          m_cusip = buff.substring( ptr, ptr + CUSIP_LEN );
          ptr += CUSIP_LEN;
          m_type = buff.substring( ptr, ptr + TYPE_LEN );
     }

     private String m_symbol;
     private String m_name;
     private String m_exchange;
     private String m_noTrade;
     private String m_cusip;
     private String m_type;
     public static final int SYMBOL_LEN = 8;
     public static final int NAME_LEN = 65;
     public static final int EXCHANGE_LEN = 3;
     public static final int NOTRADE_LEN = 1;
     public static final int CUSIP_LEN = 12;
     public static final int TYPE_LEN = 2;
}
