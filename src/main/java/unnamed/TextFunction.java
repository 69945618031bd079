package unnamed;

/**
 * Functions of the "string" library, one instance per function name.
 */
public final class TextFunction implements Function {

    private static final String SUB = "sub";
    private static final String CHAR = "char";
    private static final String BYTE = "byte";
    private static final String LOWER = "lower";
    private static final String UPPER = "upper";
    private static final String REVERSE = "reverse";
    private static final String FIND = "find";
    private static final String[] functionNames;
    private static TextFunction[] instances;
    private int index;

    static {
        "".getClass();
        // Eight slots hold seven names; the last stays null, yet the loop below still creates an
        // instance for it (register skips it: setProperty ignores a null key).
        functionNames = new String[8];
        functionNames[0] = SUB;
        functionNames[1] = CHAR;
        functionNames[2] = BYTE;
        functionNames[3] = LOWER;
        functionNames[4] = UPPER;
        functionNames[5] = REVERSE;
        functionNames[6] = FIND;
        instances = new TextFunction[8];
        for (int i = 0; i < 8; i++) {
            instances[i] = new TextFunction( i );
        }
    }

    private TextFunction( int index ) {
        this.index = index;
    }

    public static void register( FunctionContext context ) {
        Bundle b = new HashRegistry();
        context.getRegistry().put("string", b);
        // Registers one instance per name in a fresh "string" table, replacing any earlier global
        // of that name.
        for (int i = 0; i < 8; i++) {
            b.setProperty( functionNames[i], instances[i] );
        }
    }

    public final String toString() {
        return functionNames[ index ];
    }

    public final int call(ActionContext context, int argCount) {
        switch ( index ) {

            case 0:   // sub

                String str = stringArg( context, 1, SUB );
                int b1 = numberArg( context, 2, SUB ).intValue();
                // Without a third argument b2 stays -1, which becomes the string length, so the
                // slice runs to the end.
                int b2  = -1;
                if (argCount >= 3) {
                    b2 = numberArg( context, 3, SUB ).intValue();
                }

                // negative positions count from the end of the string
                if (b1 < 0) {
                    // Adding length + 1 maps -1 to the last character, so "abc" with -1 gives 3
                    // and with -3 gives 1.
                    b1 = b1 + Math.max( 0, str.length() + 1);
                }
                if (b2 < 0) {
                    b2 = b2 + Math.max( 0, str.length() + 1);
                }
                // positions before the first character or past the last are clamped to the string
                if (b1 < 1) {
                    b1 = 1;
                }
                if (b2 > str.length()) {
                    b2 = str.length();
                }

                // A start past the end yields an empty string instead of letting substring throw
                // on a reversed range.
                if (b1 > b2) {
                    context.push( "" );
                    return 1;
                }
                // Positions are 1-based and inclusive, so sub("hello", 2, 4) calls substring(1, 4)
                // and gives "ell".
                return context.push( str.substring( b1 - 1, b2 ) );

            case 1:   // char

                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < argCount; i++) {
                    // Each argument is cast to a char, so a code above 65535 keeps only its low 16
                    // bits.
                    sb.append( (char) numberArg( context, i + 1, CHAR ).intValue() );
                }
                return context.push( sb.toString() );

            case 2:   // byte
                return codes( context, argCount );

            case 3:   // lower

                FunctionUtil.check(argCount > 0, "not enough arguments");
                str = stringArg( context, 1, LOWER );
                context.push( str.toLowerCase() );
                return 1;

            case 4:   // upper

                FunctionUtil.check(argCount > 0, "not enough arguments");
                str = stringArg( context, 1, UPPER );
                context.push( str.toUpperCase() );
                return 1;

            case 5:   // reverse

                FunctionUtil.check(argCount > 0, "not enough arguments");
                str = stringArg( context, 1, REVERSE );
                context.push( new StringBuffer( str ).reverse().toString() );
                return 1;

            case 6:   // find

                // Plain text search from an optional start (negative counts from the end): the
                // 1-based first and last positions of the match, or nothing when there is none.
                str = stringArg( context, 1, FIND );
                String part = (String) FunctionUtil.getArg( context, 2, "string", FIND );
                int init = argCount >= 3 ? numberArg( context, 3, FIND ).intValue() : 1;
                if (init < 0) {
                    init = init + str.length() + 1;
                }
                int at = str.indexOf( part, Math.max( init, 1 ) - 1 );
                if (at < 0) {
                    return 0;
                }
                context.push( new Integer( at + 1 ) );
                return context.push( new Integer( at + part.length() ) );

            default:
                // The eighth slot has no name and no case: it pushes nothing and returns zero
                // results.
                return 0;
        }
    }

    private static String stringArg( ActionContext context, final int index, String fname ) {
        // Reads argument 1 whatever index is passed, so every string function takes its text from
        // the first argument.
        return (String) FunctionUtil.getArg( context, 1, "string", fname );
    }

    private static Integer numberArg( ActionContext context, final int i, String fname ) {
        return (Integer) FunctionUtil.getArg( context, i, "number", fname );
    }

    private int codes( ActionContext context, int nargs ) {

        // original arguments
        FunctionUtil.check( nargs > 0, "not enough arguments" );

        String text = stringArg( context, 1, BYTE );
        Integer a = null;
        Integer b = null;

        if (nargs >= 2) {
            a = numberArg( context, 2, BYTE );
            if (nargs >= 3) {
                b = numberArg( context, 3, BYTE );
            }
        }

        // derived arguments
        int start = 1;
        if (a != null) {
            start = FunctionContext.toInt( a );
        }
        // With only a start given, finish equals start, so a single character code is returned.
        int finish = start;
        if (b != null) {
            finish = FunctionContext.toInt( b );
        }

        // negative positions count from the end; clamp the range to the string
        int begin = start;
        int end = finish;
        int len = text.length();
        if (begin < 0) {
            begin += len + 1;
        }
        // A start still below 1 after the end offset is clamped to 1, so byte("abc", -10, 2) gives
        // codes for "ab".
        if (begin <= 0) {
            begin = 1;
        }
        if (end < 0) {
            end += len + 1;
        } else if (end > len) {
            // Only the end is clamped to the length; a start beyond it makes len non-positive and
            // returns no results.
            end = len;
        }

        // Inclusive count: begin 2 and end 3 give len 2.
        len = end + 1 - begin;

        if (len <= 0) {
            // All done, nothing to copy.
            return 0;
        } else {
            // Copy the character codes of 'text' into the results.

            // Eg. getting 'abc' into coords 0 to 2.
            // begin @ 1, end @ 3, len = 3 eg. 'abc'.
            context.prepareResults( len );
            // Shift to the zero-based index used by charAt.
            begin = begin - 1;

            for (int i = 0; i < len; i++) {
                char ch = text.charAt( begin + i );
                context.setResult( i, new Integer( ch ) );
            }
            // Eg. `a` @ coord 0. `b` @ coord 1. `c` @ coord 2.
            return len;
        }
    }
}
