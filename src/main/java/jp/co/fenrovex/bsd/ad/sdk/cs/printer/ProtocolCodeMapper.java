package jp.co.fenrovex.bsd.ad.sdk.cs.printer;

/**
 Maps function codes to the codes used by each protocol.
 */
public final class ProtocolCodeMapper {
    /**
     Map a function code to its code for the first protocol.
     
     @param theFunctionCode : function code (2 or 3)
     @return : code for the first protocol
     */
    static int resolveFirstCode(final int theFunctionCode) {
        // Each case assigns aCode exactly once. Any code other than 2 or 3 throws instead of
        // falling back to a default.
        final int aCode;
        switch (theFunctionCode) {
            case 2:{
                aCode = 0;
            }
            break;

            case 3:{
                aCode = 0;
            }
            break;
                
            default:
                throw new IllegalArgumentException("unknown function");
        }
        return aCode;
    }

    
    /**
     Map a function code to its code for the second protocol.
     
     @param theFunctionCode : function code (2 or 3)
     @return : code for the second protocol
     */
    static int resolveSecondCode(final int theFunctionCode) {
        // For the second protocol the two codes are swapped: 2 maps to 3 and 3 maps to 2.
        final int aCode;
        switch (theFunctionCode) {
            case 2:{
                aCode = 3;
            }
            break;

            case 3:{
                aCode = 2;
            }
            break;
                
            default:
                throw new IllegalArgumentException("unknown function");
        }
        return aCode;
    }
    
    
}
