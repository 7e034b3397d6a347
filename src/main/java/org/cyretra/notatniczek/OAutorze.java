/*
 * Shows a small fixed-layout about window: a text area with the author text beside an ok button
 * that disposes only this window. Disabling the area blocks editing, and setting the disabled text
 * colour to black keeps the text readable instead of greyed out.
 */
package org.cyretra.notatniczek;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;

class OAutorze extends JFrame {
    private JButton ok;
    private JTextArea ta;

    public OAutorze(){
        ok = new JButton("ok");
        ta = new JTextArea(5, 5);

        ta.setEnabled(false);
        this.setPreferredSize(new Dimension(392, 208));
        this.setLayout(null);
        add(ok);
        add(ta);
        ok.setBounds(280, 165, 100, 25);
        ta.setBounds(20, 15, 250, 180);
        ta.setDisabledTextColor(Color.BLACK);
        ta.setText("Jan Kowalski <jan@notatniczek.example>\nhttps://notatniczek.example\n\n2024\n");

        ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e){
                    OAutorze.this.dispose();
                }
            });
    }
}
