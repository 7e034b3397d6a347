/*
 * Opens one editor window sized to its preferred size; closing it through the frame ends the whole
 * program.
 */
package org.cyretra.notatniczek;

import javax.swing.JFrame;

class Main {
    public static void main(String[] args){
        JFrame jf = new Notatniczek();
        jf.pack();
        jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jf.setVisible(true);
        jf.setResizable(false);
    }
}
