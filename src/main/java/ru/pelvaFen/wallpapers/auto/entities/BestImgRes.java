package ru.pelvaFen.wallpapers.auto.entities;

/**
 * The server's best picture: {"id": {"id": "...", "likes": n, "vote": n}}.
 */
public class BestImgRes {

    private Img id;

    public Img getId() {
        return id;
    }

    public static class Img {
        private String id;
        private int likes;
        private int vote;

        public String getId() {
            return id;
        }

        public int getLikes() {
            return likes;
        }

        public int getVote() {
            return vote;
        }
    }
}
