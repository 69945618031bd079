package unnamed;

final class ControlButton extends ScriptCommand {
   private CommandScreen owner;

   ControlButton(CommandScreen var1, String var2, int var3) {
      super(var2, var3);
      this.owner = var1;
   }

   /**
    * var1 is finished first in every case. Id 1 restarts with a fresh start time and cleared pause
    * and finish flags; id 2 closes the owner.
    */
   public final void onStateChanged(Anchor var1) {
      var1.finish();
      switch(this.getId()) {
      case 1:
         CommandScreen.setStartTime(this.owner, System.currentTimeMillis());
         CommandScreen.setPaused(this.owner, false);
         CommandScreen.setFinished(this.owner, false);
         this.owner.restart();
         return;
      case 2:
         var1.finish();
         this.owner.close();
      default:
      }
   }
}
