/*
 * Builds an IntPair when called with action 2 and two Integer arguments, pushing it and returning
 * 1; any other case returns 0 and pushes nothing.
 */
package unnamed;

final class PairFactory implements Action {

    public final int call(ActionContext ctx, int action) {
        Object w1;
        Object w2;
        switch (action) {
            case 2:
                w1 = ctx.getArg(0);
                if (w1 instanceof Integer && (w2 = ctx.getArg(1)) instanceof Integer) {
                    ctx.push(new IntPair(((Integer) w1).intValue(),
                                            ((Integer) w2).intValue()));
                    return 1;
                }
                break;
            default:
        }
        return 0;
    }
}
