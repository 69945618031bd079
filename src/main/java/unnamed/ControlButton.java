package unnamed;

final class ControlButton extends ScriptCommand {
   private CommandScreen owner;

   ControlButton(CommandScreen owner, String name, int id) {
      super(name, id);
      this.owner = owner;
   }

   /**
    * The anchor is finished first in every case. Id 1 restarts with a fresh start time and cleared pause
    * and finish flags; id 2 closes the owner.
    */
   public final void onStateChanged(Anchor anchor) {
      anchor.finish();
      switch(this.getId()) {
      case 1:
         CommandScreen.setStartTime(this.owner, System.currentTimeMillis());
         CommandScreen.setPaused(this.owner, false);
         CommandScreen.setFinished(this.owner, false);
         this.owner.restart();
         return;
      case 2:
         anchor.finish();
         this.owner.close();
      default:
      }
   }
}
