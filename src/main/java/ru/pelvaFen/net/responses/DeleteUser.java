package ru.pelvaFen.net.responses;

/**
 * The server's answer to deleting the user: "ok" when it is done.
 */
public class DeleteUser {

    private String mess;

    public String getMess() {
        return mess;
    }
}
