/*
 * Holds the body of an anime detail reply as Gson maps it from JSON. The top level has the main
 * entry, three lists of AnimeRecommendation and a list of AnimeSeason, with static nested classes
 * below it for the entry's info, stats, episode counts, promotional videos, character and
 * voice-actor pairs, and extra facts. Each @SerializedName key names the JSON field that fills a
 * Java field, so a Java field can be renamed freely but changing a key string breaks the mapping.
 * Nothing is checked or defaulted: any key absent from the JSON leaves its field null, so callers
 * must null-check at each level of the tree. AnimeEpisodes.getTotalEpisodes is the only member
 * that computes anything.
 */
package com.app.test.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Root of the detail tree; AnimeDetailsResponse carries it under its data key.
 */
public class AnimeDetails {
    /**
     * The main entry is split into two parts, read as getAnime().getInfo() and
     * getAnime().getMoreInfo(); getAnime() itself may be null.
     */
    @SerializedName("anime")
    private AnimeInfo anime;
    
    /**
     * The three recommendation lists share the AnimeRecommendation type, so one display path can
     * serve any of them; each list may be null or empty on its own.
     */
    @SerializedName("mostPopularAnimes")
    private List<AnimeRecommendation> mostPopularAnimes;
    
    @SerializedName("recommendedAnimes")
    private List<AnimeRecommendation> recommendedAnimes;
    
    @SerializedName("relatedAnimes")
    private List<AnimeRecommendation> relatedAnimes;
    
    /**
     * Each AnimeSeason carries its own isCurrent flag; the list may be null when the reply has no
     * seasons key.
     */
    @SerializedName("seasons")
    private List<AnimeSeason> seasons;

    public AnimeInfo getAnime() {
        return anime;
    }

    public List<AnimeRecommendation> getMostPopularAnimes() {
        return mostPopularAnimes;
    }

    public List<AnimeRecommendation> getRecommendedAnimes() {
        return recommendedAnimes;
    }

    public List<AnimeRecommendation> getRelatedAnimes() {
        return relatedAnimes;
    }

    public List<AnimeSeason> getSeasons() {
        return seasons;
    }

    /**
     * Gson fills fields directly by reflection and does not call these setters, so they only
     * matter to code that builds or patches an AnimeDetails by hand.
     */
    public void setAnime(AnimeInfo anime) {
        this.anime = anime;
    }

    public void setMostPopularAnimes(List<AnimeRecommendation> mostPopularAnimes) {
        this.mostPopularAnimes = mostPopularAnimes;
    }

    public void setRecommendedAnimes(List<AnimeRecommendation> recommendedAnimes) {
        this.recommendedAnimes = recommendedAnimes;
    }

    public void setRelatedAnimes(List<AnimeRecommendation> relatedAnimes) {
        this.relatedAnimes = relatedAnimes;
    }

    public void setSeasons(List<AnimeSeason> seasons) {
        this.seasons = seasons;
    }

    /**
     * Separates the basic details from the longer list of facts, matching the two nested JSON
     * objects info and moreInfo.
     */
    public static class AnimeInfo {
        @SerializedName("info")
        private AnimeInfoDetails info;
        
        @SerializedName("moreInfo")
        private AnimeMoreInfo moreInfo;

        public AnimeInfoDetails getInfo() {
            return info;
        }

        public AnimeMoreInfo getMoreInfo() {
            return moreInfo;
        }

        public void setInfo(AnimeInfoDetails info) {
            this.info = info;
        }

        public void setMoreInfo(AnimeMoreInfo moreInfo) {
            this.moreInfo = moreInfo;
        }
    }

    public static class AnimeInfoDetails {
        @SerializedName("id")
        private String id;
        
        /**
         * id, name and poster are kept exactly as sent; poster is a plain string and is not parsed
         * or checked as a URL.
         */
        @SerializedName("name")
        private String name;
        
        @SerializedName("poster")
        private String poster;
        
        @SerializedName("description")
        private String description;
        
        /**
         * Nested stats object; its episodes field is the only place in this tree where episode
         * counts appear.
         */
        @SerializedName("stats")
        private AnimeStats stats;
        
        @SerializedName("promotionalVideos")
        private List<PromotionalVideo> promotionalVideos;
        
        /**
         * The JSON key must match exactly, or the list is left null.
         */
        @SerializedName("charactersVoiceActors")
        private List<CharacterVoiceActor> charactersVoiceActors;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPoster() {
            return poster;
        }

        public String getDescription() {
            return description;
        }

        public AnimeStats getStats() {
            return stats;
        }

        public List<PromotionalVideo> getPromotionalVideos() {
            return promotionalVideos;
        }

        public List<CharacterVoiceActor> getCharactersVoiceActors() {
            return charactersVoiceActors;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPoster(String poster) {
            this.poster = poster;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setStats(AnimeStats stats) {
            this.stats = stats;
        }

        public void setPromotionalVideos(List<PromotionalVideo> promotionalVideos) {
            this.promotionalVideos = promotionalVideos;
        }

        public void setCharactersVoiceActors(List<CharacterVoiceActor> charactersVoiceActors) {
            this.charactersVoiceActors = charactersVoiceActors;
        }
    }

    /**
     * Every value except episodes is kept as a raw string, so odd formats in the reply cannot
     * cause number parsing errors here.
     */
    public static class AnimeStats {
        @SerializedName("quality")
        private String quality;
        
        @SerializedName("rating")
        private String rating;
        
        /**
         * Sub and dub counts; getTotalEpisodes gives a single figure from them.
         */
        @SerializedName("episodes")
        private AnimeEpisodes episodes;
        
        @SerializedName("type")
        private String type;
        
        @SerializedName("duration")
        private String duration;

        public String getQuality() {
            return quality;
        }

        public String getRating() {
            return rating;
        }

        public AnimeEpisodes getEpisodes() {
            return episodes;
        }

        public String getType() {
            return type;
        }

        public String getDuration() {
            return duration;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public void setRating(String rating) {
            this.rating = rating;
        }

        public void setEpisodes(AnimeEpisodes episodes) {
            this.episodes = episodes;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }
    }

    /**
     * Counts are boxed Integers so a count absent from the JSON stays null instead of becoming 0;
     * getTotalEpisodes is where null turns into 0.
     */
    public static class AnimeEpisodes {
        @SerializedName("sub")
        private Integer sub;
        
        @SerializedName("dub")
        private Integer dub;

        public Integer getSub() {
            return sub;
        }

        public Integer getDub() {
            return dub;
        }

        public void setSub(Integer sub) {
            this.sub = sub;
        }

        public void setDub(Integer dub) {
            this.dub = dub;
        }

        /**
         * Returns the larger of the two counts with null read as 0, so an entry with only one
         * count still reports it: sub 12 and dub null gives 12, sub 24 and dub 20 gives 24, both
         * null gives 0.
         */
        public int getTotalEpisodes() {
            // Unboxing a null Integer throws NullPointerException, so each count is checked before
            // it is read.
            int subCount = sub != null ? sub : 0;
            int dubCount = dub != null ? dub : 0;
            return Math.max(subCount, dubCount);
        }
    }

    /**
     * One promotional video entry; all three strings pass through unchanged and any of them may be
     * null.
     */
    public static class PromotionalVideo {
        @SerializedName("title")
        private String title;
        
        @SerializedName("source")
        private String source;
        
        @SerializedName("thumbnail")
        private String thumbnail;

        public String getTitle() {
            return title;
        }

        public String getSource() {
            return source;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }

    /**
     * Pairs one character with one voice actor; either side is null if the JSON omits it.
     */
    public static class CharacterVoiceActor {
        @SerializedName("character")
        private AnimeCharacter character;
        
        @SerializedName("voiceActor")
        private VoiceActor voiceActor;

        public AnimeCharacter getCharacter() {
            return character;
        }

        public VoiceActor getVoiceActor() {
            return voiceActor;
        }

        public void setCharacter(AnimeCharacter character) {
            this.character = character;
        }

        public void setVoiceActor(VoiceActor voiceActor) {
            this.voiceActor = voiceActor;
        }
    }

    /**
     * Has the same four keys as VoiceActor but is a separate type, so the two sides of a pair
     * cannot be swapped without a compile error.
     */
    public static class AnimeCharacter {
        @SerializedName("id")
        private String id;
        
        @SerializedName("name")
        private String name;
        
        @SerializedName("poster")
        private String poster;
        
        @SerializedName("cast")
        private String cast;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPoster() {
            return poster;
        }

        public String getCast() {
            return cast;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPoster(String poster) {
            this.poster = poster;
        }

        public void setCast(String cast) {
            this.cast = cast;
        }
    }

    public static class VoiceActor {
        @SerializedName("id")
        private String id;
        
        @SerializedName("name")
        private String name;
        
        @SerializedName("poster")
        private String poster;
        
        @SerializedName("cast")
        private String cast;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPoster() {
            return poster;
        }

        public String getCast() {
            return cast;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPoster(String poster) {
            this.poster = poster;
        }

        public void setCast(String cast) {
            this.cast = cast;
        }
    }

    /**
     * Gson fails the whole parse with a JsonSyntaxException when a key's JSON shape differs from
     * the field type, for example an array arriving where studios expects a single string while
     * genres and producers expect lists.
     */
    public static class AnimeMoreInfo {
        @SerializedName("aired")
        private String aired;
        
        @SerializedName("duration")
        private String duration;
        
        @SerializedName("genres")
        private List<String> genres;
        
        @SerializedName("japanese")
        private String japanese;
        
        /**
         * malscore is held as a string, so a non-numeric value still parses; convert it to a
         * number only after checking it.
         */
        @SerializedName("malscore")
        private String malscore;
        
        @SerializedName("premiered")
        private String premiered;
        
        @SerializedName("producers")
        private List<String> producers;
        
        @SerializedName("status")
        private String status;
        
        @SerializedName("studios")
        private String studios;
        
        @SerializedName("synonyms")
        private String synonyms;

        public String getAired() {
            return aired;
        }

        public String getDuration() {
            return duration;
        }

        public List<String> getGenres() {
            return genres;
        }

        public String getJapanese() {
            return japanese;
        }

        public String getMalscore() {
            return malscore;
        }

        public String getPremiered() {
            return premiered;
        }

        public List<String> getProducers() {
            return producers;
        }

        public String getStatus() {
            return status;
        }

        public String getStudios() {
            return studios;
        }

        public String getSynonyms() {
            return synonyms;
        }

        public void setAired(String aired) {
            this.aired = aired;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setGenres(List<String> genres) {
            this.genres = genres;
        }

        public void setJapanese(String japanese) {
            this.japanese = japanese;
        }

        public void setMalscore(String malscore) {
            this.malscore = malscore;
        }

        public void setPremiered(String premiered) {
            this.premiered = premiered;
        }

        public void setProducers(List<String> producers) {
            this.producers = producers;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setStudios(String studios) {
            this.studios = studios;
        }

        public void setSynonyms(String synonyms) {
            this.synonyms = synonyms;
        }
    }
}
