/*
 * A single text item reused to draw every row of a list. getRendererComponent rewrites its text,
 * highlight and icon for the row and returns itself. A separate highlighted item with its own uiid
 * serves as the focus component.
 */
package unnamed;

import java.util.Hashtable;

public final class ListRenderer extends TextItem implements Attachable
{
    private boolean showIndex;
    /**
     * Copied into showIndex by the constructor.
     */
    private static boolean defaultShowIndex = true;
    private TextItem focusRenderer;
    
    public ListRenderer() {
        super("");
        this.focusRenderer = new TextItem();
        this.setCellRenderer(true);
        this.setWrapping(false);
        this.showIndex = ListRenderer.defaultShowIndex;
        this.focusRenderer.setUiid("ListRendererFocus");
        this.focusRenderer.setHighlighted(true);
        this.setUiid("ListRenderer");
    }
    
    public final void resetRenderer() {
        super.resetRenderer();
        this.focusRenderer.resetRenderer();
    }
    
    public final ActionFactory getRendererComponent(final ListView list, final Object o, final int n, final boolean highlighted) {
        this.setHighlighted(highlighted);
        if (this.showIndex) {
            // Appending to a StringBuffer turns a null value into the text null instead of
            // throwing.
            String str = new StringBuffer().append(o).toString();
            final Hashtable nameMap;
            final Object mapped;
            // A name map entry keyed by the value's text replaces the shown text.
            if ((nameMap = Toolkit.getInstance().getNameMap()) != null && o != null && (mapped = nameMap.get(o.toString())) != null) {
                str = (String)mapped;
            }
            if (this.isRtl()) {
                // Rows are numbered from one: index 2 with text Foo shows 3. Foo, or Foo .3 in
                // right-to-left layout.
                this.setText(str + " ." + (n + 1));
            }
            else {
                this.setText((n + 1) + ". " + str);
            }
        }
        else if (o != null) {
            this.setText(o.toString());
        }
        else {
            this.setText("null");
        }
        if (o instanceof ScriptCommand) {
            this.setIcon(((ScriptCommand)o).getIcon());
        }
        return this;
    }
    
    public final ActionFactory getFocusComponent(final ListView list) {
        return this.focusRenderer;
    }
    
    /**
     * Left empty: the shared renderer changes for every row it draws, which must not repaint the
     * screen.
     */
    public final void repaint() {
    }
}
