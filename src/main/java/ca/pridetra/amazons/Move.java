/*
 * Holds one full turn as from, to and shot coordinates on a 0-based grid, with -1 marking a part
 * not yet set, plus a score that the search uses for ordering. Coordinates convert to and from
 * board notation such as "a1" or "j10" through toPosition and the Element constructor, so a move
 * written by toXMLString reads back to the same cells.
 */
package ca.pridetra.amazons;

import org.w3c.dom.Element;

public class Move implements Comparable { 
    int fx = -1,  fy = -1;
    int tx = -1,  ty = -1;
    int sx = -1,  sy = -1;
    int score;

    public Move() {}
    public Move(int x1, int y1, int x2, int y2, int x3, int y3) {
        fx=x1; fy=y1;
        tx=x2; ty=y2;
        sx=x3; sy=y3;
    }
    public Move(Move copy) {
        fx=copy.fx; fy=copy.fy;
        tx=copy.tx; ty=copy.ty;
        sx=copy.sx; sy=copy.sy;
    }
    public Move(Element elm) {
        String fr = elm.getAttribute("from");
        String to = elm.getAttribute("to");
        String sh = elm.getAttribute("shot");
        
        // The letter gives x and the digit gives y, so "c4" becomes x=2, y=3; only the second
        // character is read, so "c10" first yields 0 and the length check then sets y to 9.
        fx = fr.charAt(0) - 'a';
        fy = fr.charAt(1) - '1';
        if (fr.length() == 3) fy = 9;
        
        tx = to.charAt(0) - 'a';
        ty = to.charAt(1) - '1';
        if (to.length() == 3) ty = 9;

        sx = sh.charAt(0) - 'a';
        sy = sh.charAt(1) - '1';
        if (sh.length() == 3) sy = 9;
    }
    
    /**
     * Orders moves by ascending score, so Collections.sort puts the lowest-scoring moves first.
     */
    public int compareTo(Object o) {
        Move m = (Move) o;
        if (m.score > score) return -1;
        if (m.score < score) return 1;
        return 0;
    }

    
    /** Returns true if the move has been entered into the move object */
    public boolean valid() {
        if (fx == -1 || fy == -1) return false;
        if (tx == -1 || ty == -1) return false;
        if (sx == -1 || sy == -1) return false;
        return true;
    }
    
    
    public void setFrom(int x, int y) {
        fx = x;
        fy = y;
    }
    
    
    public void setTo(int x, int y) {
        tx = x;
        ty = y;
    }
    
    
    public void setShot(int x, int y) {
        sx = x;
        sy = y;
    }
    
    
    /**
     * Prints only as far as the move is set, e.g. "d1-d7-g7", or just "d1" when only the origin is
     * known.
     */
    public String toString() {
        if (fx < 0) return "";
        String str;
        
        str = toPosition(fx, fy);
        
        if (tx >= 0) {
            str = str + "-" + toPosition(tx, ty);
                 
            if (sx >= 0) str = str + "-" + toPosition(sx, sy);
        }
        return str;
    }
    
    
    public String toXMLString() {
        if (fx < 0) return "";
        
        String str;
        str = "from=\"" + toPosition(fx, fy) + "\" ";
        
        if (tx >= 0) {
            str = str + "to=\"" + toPosition(tx, ty) + "\" ";
                 
            if (sx >= 0) str = str + "shot=\"" + toPosition(sx, sy) + "\" ";
        }
        // Gives, for example, <move from="a4" to="a7" shot="b8" >a4-a7-b8</move>.
        str = "<move " + str + ">" + toString() + "</move>";
        return str;
    }
    
    
    /**
     * (0,9) becomes "a10", which the Element constructor parses back to the same cell.
     */
    public static String toPosition(int x, int y) {
        return String.valueOf((char) ('a' + x)) + (y + 1);
    }
   
   
    public void setScore(int s) {
        score = s;
    }
    public int getScore() {
        return score;
    }
}
