package com.app.test.models;

import java.util.List;

/** TMDB's credits of a movie (movie/{id}/credits): the cast in billing order and the crew. */
public class Credits {
    private List<CastMember> cast;
    private List<CrewMember> crew;

    public static class CastMember {
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class CrewMember {
        private String name;
        private String job;

        public String getName() {
            return name;
        }
    }

    /** The cast, top-billed first. */
    public List<CastMember> getMainCast() {
        return cast;
    }

    /** The first crew member whose job is "Director", or null. */
    public CrewMember getDirector() {
        if (crew != null) {
            for (CrewMember member : crew) {
                if ("Director".equals(member.job)) return member;
            }
        }
        return null;
    }
}
