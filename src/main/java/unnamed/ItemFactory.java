package unnamed;

final class ItemFactory implements Action {
	/**
	 * Zero arguments gives an empty object and one String argument names it; anything else falls
	 * through to the context form.
	 */
	public final int call(ActionContext ev, int argCount) {
		switch (argCount) {
			case 0:
				ev.push(new ScriptObject());
				return 1;
				
			case 1: {
				Object arg = ev.getArg(0);
				if (arg instanceof String){
					ev.push(new ScriptObject((String)arg));
					return 1;
				}
			}
		}
		
		ev.push(new ScriptObject(ev));
		return 1;
	}
}
