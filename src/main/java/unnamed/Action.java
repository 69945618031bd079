package unnamed;

/**
 * A built-in that scripts call like a function: the constructors and factories of the modules.
 */
public interface Action extends Function {
}
