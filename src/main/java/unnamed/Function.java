/*
 * Contract for script-callable code: receives the call context and argument count, returns an int.
 */
package unnamed;

public interface Function 
{
    public abstract int call(ActionContext wrapper, int n);

}
