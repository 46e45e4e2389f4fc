package com.renvirex.starrows.desktop;

import java.awt.EventQueue;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import javax.swing.JOptionPane;

import com.badlogic.gdx.Gdx;
import com.renvirex.starrows.utils.ActionResolver;

/**
 * Desktop platform hooks: a system dialog for the alerts, the first active network interface as
 * the network name, online play always offered and no screen cut-outs.
 */
public class DesktopActionResolver implements ActionResolver {

    private static final int[] NO_INSETS = new int[4];

    @Override
    public void showAlertBox(String title, String message, String no, String yes, Answer answer) {
        EventQueue.invokeLater(() -> {
            int choice = JOptionPane.showOptionDialog(null, message, title, JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, new String[]{yes, no}, no);
            // The answer runs on the render thread, like every other game change.
            Gdx.app.postRunnable(choice == 0 ? answer::yes : answer::no);
        });
    }

    @Override
    public String getWifiName() {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (network.isUp() && !network.isLoopback()) {
                    return network.getDisplayName();
                }
            }
        } catch (SocketException e) {
            Gdx.app.error("Network", "Cannot list the network interfaces", e);
        }
        return "";
    }

    @Override
    public boolean isRecent() {
        return true;
    }

    @Override
    public int[] getExtraSafeInsets() {
        return NO_INSETS;
    }
}
