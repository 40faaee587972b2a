/*
 * Lists eight editor tools; allTools returns a new array of them in declaration order.
 */
package app.editor2;

public enum EditTool {

   BRUSH,
   TEXT,
   OVERLAY,
   ERASER,
   FILTER,
   EMOJI,
   STICKER,
   TRANSFORM;

   public static EditTool[] allTools() {
      return new EditTool[] {BRUSH,TEXT,OVERLAY,ERASER,FILTER,EMOJI,STICKER,TRANSFORM};
   }
}
