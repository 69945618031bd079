package unnamed;

final class ItemFactory implements Action {
	/**
	 * Zero arguments gives an empty text area and one String argument gives its text; anything
	 * else falls through to the context form.
	 */
	public final int call(ActionContext ev, int argCount) {
		switch (argCount) {
			case 0:
				ev.push(new TextArea());
				return 1;
				
			case 1: {
				Object arg = ev.getArg(0);
				if (arg instanceof String){
					ev.push(new TextArea((String)arg));
					return 1;
				}
			}
		}
		
		ev.push(new TextArea(ev));
		return 1;
	}
}
