/*
 * Builds a fixed catalogue of constellation figures from hard-coded sky coordinates. getAll calls
 * one factory method per figure and gathers the results in a list. Each factory creates a
 * Constellation, adds its stars with addStar, and then joins pairs of them with connect. The
 * factories share no state. Each one adds every star before making any link, so every index it
 * passes to connect already refers to an added star.
 */
package org.belvevik;

import java.util.ArrayList;

// Each star is given as right ascension and declination; connect() links stars by the order they were added.
public class ConstellationDatabase {

    /**
     * Returns a new list on every call, and every factory builds new Constellation objects, so
     * changing a returned figure does not affect later calls. The list holds twelve figures in the
     * order of the add calls below, which differs from the order the factories are declared in:
     * aquarius comes before aries.
     */
    static ArrayList<Constellation> getAll() {
        ArrayList<Constellation> ret = new ArrayList<Constellation>();
        ret.add(orion());
        ret.add(ursaMinor());
        ret.add(octans());
        ret.add(leo());
        ret.add(libra());
        ret.add(cancer());
        ret.add(scorpius());
        ret.add(pisces());
        ret.add(capricornus());
        ret.add(taurus());
        ret.add(aquarius());
        ret.add(aries());
        return ret;
    }

    /**
     * Orion uses 19 stars, indexes 0 to 18. For example, connect(0, 7) joins the first star added,
     * at 05:55:10 +07:24:25, to the eighth, at 05:35:08 +09:56:02.
     */
    static Constellation orion() {
        Constellation c = new Constellation("Orion");
        // The first eight stars use whole seconds, while later ones add a fractional part to the
        // right ascension seconds; both forms go to addStar as written.
        c.addStar("05:55:10", "+07:24:25");
        c.addStar("05:14:32", "-08:12:05");
        c.addStar("05:25:07", "+06:20:58");
        c.addStar("05:32:00", "-00:17:56");
        c.addStar("05:36:12", "-01:12:06");
        c.addStar("05:40:45", "-01:56:34");
        c.addStar("05:47:45", "-09:40:11");
        c.addStar("05:35:08", "+09:56:02");
        c.addStar("04:54:53.8", "+10:09:02");
        c.addStar("04:50:36.7", "+08:54:01");
        c.addStar("04:49:50.4", "+06:57:41");
        c.addStar("04:51:12.4", "+05:36:18");
        c.addStar("04:54:15.1", "+02:26:26");
        c.addStar("04:58:32.9", "+01:42:51");
        c.addStar("06:02:23.0", "+09:38:50");
        c.addStar("06:07:34.3", "+14:46:06");
        c.addStar("06:11:56.4", "+14:12:32");
        c.addStar("05:54:23.0", "+20:16:34");
        c.addStar("06:03:55.2", "+20:08:18");
        // Stars 0 to 7 form the main figure: 0-7-2-3-1-6-5-0 closes a loop, with 3-4-5 as an extra
        // line through its middle.
        c.connect(0, 7);
        c.connect(0, 5);
        c.connect(1, 3);
        c.connect(1, 6);
        c.connect(2, 3);
        c.connect(2, 7);
        c.connect(3, 4);
        c.connect(4, 5);
        c.connect(5, 6);
        // Stars 8 to 13 form a separate chain, 8-9-10-11-12-13, that reaches the main figure only
        // through the next link.
        c.connect(8, 9);
        c.connect(9, 10);
        c.connect(10, 11);
        c.connect(11, 12);
        c.connect(12, 13);
        c.connect(2, 10);
        // Starts a branch from star 0 through 14 to 16, where it splits toward 18 and toward 15,
        // which continues to 17.
        c.connect(0, 14);
        c.connect(14, 16);
        c.connect(15, 16);
        c.connect(15, 17);
        c.connect(16, 18);
        return c;
    }

    /**
     * Ursa Minor has seven stars; its links form a closed loop 1-2-5-6-1 and a chain 0-3-4-6 that
     * meets the loop at star 6.
     */
    static Constellation ursaMinor() {
        Constellation c = new Constellation("Ursa Minor");
        c.addStar("02:31:48.7", "+89:15:51");
        c.addStar("14:50:42.3", "+74:09:20");
        c.addStar("15:20:43.7", "+71:50:02");
        c.addStar("17:32:12.9", "+86:35:11");
        // Some fields here have a single digit ("+82:2:14.22") or two decimals in the seconds;
        // they are passed to addStar as written.
        c.addStar("16:45:58.14", "+82:2:14.22");
        c.addStar("16:17:30.32", "+75:45:18.94");
        c.addStar("15:44:3.50", "+77:47:40.11");
        c.connect(0, 3);
        c.connect(3, 4);
        c.connect(4, 6);
        c.connect(5, 6);
        c.connect(1, 6);
        c.connect(1, 2);
        c.connect(2, 5);
        return c;
    }

    /**
     * Octans has three stars, and the three links join each pair, so the figure is a closed
     * triangle.
     */
    static Constellation octans() {
        Constellation c = new Constellation("Octans");
        c.addStar("14:26:55.7", "-83:40:04");
        c.addStar("22:46:03.5", "-81:22:54");
        c.addStar("21:42:28.7", "-77:23:24");
        c.connect(0, 1);
        c.connect(0, 2);
        c.connect(1, 2);
        return c;
    }

    /**
     * Leo's first ten stars use a different string form, in which the hour or degree and minute
     * fields carry a ".00" part; only the last star, index 10, uses the plain form.
     */
    static Constellation leo() {
        Constellation c = new Constellation("Leo");
        c.addStar("10.00:8.00:22.31", "+11.00:58.00:1.89");
        c.addStar("11.00:49.00:3.58", "+14.00:34.00:19.35");
        c.addStar("11.00:14.00:6.49", "+20.00:31.00:25.30");

        c.addStar("9.00:45.00:51.07", "+23.00:46.00:27.21");
        c.addStar("11.00:14.00:14.40", "+15.00:25.00:46.36");
        c.addStar("10.00:16.00:41.40", "+23.00:25.00:2.26");
        c.addStar("9.00:41.00:9.03", "+9.00:53.00:32.29");
        c.addStar("10.00:7.00:19.95", "+16.00:45.00:45.54");
        c.addStar("10.00:32.00:48.67", "+9.00:18.00:23.66");
        c.addStar("9.00:52.00:45.81", "+26.00:0.00:24.92");
        c.addStar("10:19:58.3", "+19:50:30");
        // Links form a loop 10-7-0-4-1-2-10, with a chain 3-9-5-10 joining it at star 10 and a
        // spur from 0 to 6.
        c.connect(3, 9);
        c.connect(9, 5);
        c.connect(5, 10);
        c.connect(10, 7);
        c.connect(7, 0);
        c.connect(0, 4);
        c.connect(4, 1);
        c.connect(1, 2);
        c.connect(2, 10);
        c.connect(0, 6);
        return c;
    }

    /**
     * Libra's declinations write the minutes field with a ".00" part ("-9:22.00:58.54"), while the
     * right ascensions use the plain form.
     */
    static Constellation libra() {
        Constellation c = new Constellation("Libra");
        c.addStar("15:17:0.42", "-9:22.00:58.54");
        c.addStar("14:50:52.71", "-16:2.00:30.42");
        c.addStar("15:04:4.21", "-25:16.00:55.12");
        c.addStar("15:37:1.46", "-28:8.00:6.15");
        c.addStar("15:35:31.57", "-14:47.00:22.40");
        // Stars 0, 1 and 4 form a triangle, with star 2 hanging off 1 and star 3 off 4.
        c.connect(0, 1);
        c.connect(1, 2);
        c.connect(3, 4);
        c.connect(4, 0);
        c.connect(4, 1);
        return c;
    }

    /**
     * Star 3 is the hub joined to stars 0, 1 and 2, and star 2 runs on to star 4.
     */
    static Constellation cancer() {
        Constellation c = new Constellation("Cancer");
        c.addStar("08:58:29.2", "+11:51:28");
        c.addStar("08:16:30.9", "+09:11:08");
        c.addStar("08:43:17.1", "+21:28:07");
        c.addStar("08:44:41.1", "+18:09:15");
        c.addStar("08:46:41.8", "+28:45:36");
        c.connect(0, 3);
        c.connect(1, 3);
        c.connect(2, 3);
        c.connect(2, 4);
        return c;
    }

    /**
     * Star 0 links to 4 and 5; 4 leads through 2 to both 1 and 3, and 5 starts the long chain that
     * ends at star 12.
     */
    static Constellation scorpius() {
        Constellation c = new Constellation("Scorpius");
        c.addStar("16:29:24.4", "-26:25:55");
        c.addStar("16:05:26.2", "-19:48:20");
        c.addStar("16:00:20.0", "-22:37:18");
        c.addStar("15:58:51.1", "-26:06:51");
        c.addStar("16:21:11.3", "-25:35:34");
        c.addStar("16:35:53.0", "-28:12:58");
        c.addStar("16:50:09.8", "-34:17:36");
        c.addStar("16:51:52.2", "-38:02:51");
        c.addStar("16:53:59.7", "-42:21:43");
        c.addStar("17:12:09.2", "-43:14:21");
        c.addStar("17:37:19.2", "-42:59:52");
        c.addStar("17:33:36.5", "-37:06:14");
        c.addStar("17:30:45.8", "-37:17:45");
        c.connect(0, 4);
        c.connect(0, 5);
        c.connect(1, 2);
        c.connect(2, 3);
        c.connect(2, 4);
        // Chain 5-6-7-8-9-10-11-12, one link per consecutive pair of indexes.
        c.connect(5, 6);
        c.connect(6, 7);
        c.connect(7, 8);
        c.connect(8, 9);
        c.connect(9, 10);
        c.connect(10, 11);
        c.connect(11, 12);
        return c;
    }

    /**
     * Star 0 at 23:59:18.7 and star 1 at 00:48:41.0 lie on either side of 0h right ascension, and
     * they are linked to each other below.
     */
    static Constellation pisces() {
        Constellation c = new Constellation("Pisces");
        c.addStar("23:59:18.7", "+06:51:48");
        c.addStar("00:48:41.0", "+07:35:06");
        c.addStar("01:02:56.6", "+07:53:24");
        c.addStar("01:41:25.9", "+05:29:15");
        c.addStar("01:31:29.0", "+15:20:45");
        c.addStar("01:13:43.9", "+07:34:31");
        c.addStar("01:53:33.3", "+03:11:15");
        c.addStar("01:45:23.6", "+09:09:28");
        c.addStar("01:11:39.6", "+30:05:23");
        c.addStar("01:19:28.0", "+27:15:51");
        c.addStar("02:02:02.8", "+02:45:49");
        c.addStar("01:13:45.0", "+24:35:01");
        c.addStar("23:17:09.9", "+03:16:56");
        c.addStar("23:26:56.0", "+01:15:20");
        c.addStar("23:27:58.1", "+06:22:44");
        c.addStar("23:42:02.8", "+01:46:48");
        c.addStar("23:39:57.0", "+05:37:35");
        c.addStar("01:30:11.1", "+06:08:38");
        c.addStar("01:26:15.3", "+19:10:20");
        c.addStar("01:37:05.9", "+12:08:30");

        // First group: a ring 12-14-16-15-13-12.
        c.connect(12, 14);
        c.connect(12, 13);
        c.connect(15, 13);
        c.connect(15, 16);
        c.connect(14, 16);

        // Second group: a chain from star 16 through 0, 1, 2, 5, 17, 3, 6, 10, 7 and 19 to star 4.
        c.connect(16, 0);
        c.connect(0, 1);
        c.connect(1, 2);
        c.connect(2, 5);
        c.connect(5, 17);
        c.connect(17, 3);
        c.connect(3, 6);
        c.connect(6, 10);
        c.connect(10, 7);
        c.connect(7, 19);
        c.connect(19, 4);

        // Third group: star 4 leads via 18 to 11, which forms a triangle with stars 9 and 8.
        c.connect(4, 18);
        c.connect(18, 11);
        c.connect(11, 9);
        c.connect(11, 8);
        c.connect(9, 8);
        return c;
    }

    /**
     * Capricornus has fourteen stars, and its twelve links close one loop:
     * 0-1-4-5-6-9-11-13-12-10-8-2-0.
     */
    static Constellation capricornus() {
        Constellation c = new Constellation("Capricornus");
        c.addStar("20:17:38.9", "-12:30:30");
        c.addStar("20:21:00.7", "-14:46:53");
        c.addStar("20:20:39.8", "-12:45:33");
        c.addStar("20:27:19.2", "-18:12:42");
        c.addStar("20:28:51.6", "-17:48:49");
        c.addStar("20:46:05.7", "-25:16:15");
        c.addStar("20:51:49.3", "-26:55:09");
        c.addStar("21:04:24.3", "-19:51:18");
        c.addStar("21:05:56.8", "-17:13:58");
        c.addStar("21:26:40.0", "-22:24:41");
        c.addStar("21:22:14.8", "-16:50:04");
        c.addStar("21:37:04.8", "-19:27:58");
        c.addStar("21:40:05.5", "-16:39:44");
        c.addStar("21:47:02.4", "-16:07:38");

        c.connect(0, 1);
        c.connect(1, 4);
        c.connect(4, 5);
        c.connect(5, 6);
        c.connect(6, 9);
        c.connect(9, 11);
        c.connect(11, 13);
        c.connect(13, 12);
        c.connect(12, 10);
        c.connect(10, 8);
        c.connect(8, 2);
        c.connect(2, 0);

        return c;
    }

    /**
     * Coordinates here drop leading zeros ("3:44:52.5", "+9:1:44"), and one right ascension
     * ("4:28:37") has no fractional seconds; all are passed as written.
     */
    static Constellation taurus() {
        Constellation c = new Constellation("Taurus");
        c.addStar("3:44:52.5", "+24:6:48");
        c.addStar("3:44:48.2", "+24:17:22");
        c.addStar("3:45:12.5", "+24:28:2");
        c.addStar("3:45:49.6", "+24:22:4");
        c.addStar("3:46:19.6", "+23:56:54");
        c.addStar("3:45:54.4", "+24:33:17");
        c.addStar("3:47:29.1", "+24:6:18");
        c.addStar("3:49:9.7", "+24:3:12");
        c.addStar("3:49:11.2", "+24:8:12");
        c.addStar("4:19:47.6", "+15:37:39");
        c.addStar("4:22:56.1", "+17:32:33");
        c.addStar("4:28:34.5", "+15:57:44");
        c.addStar("4:28:37", "+19:10:49");
        c.addStar("4:35:55.2", "+16:30:33");
        c.addStar("5:37:38.7", "+21:8:33");
        c.addStar("5:3:5.7", "+21:35:24");
        c.addStar("5:26:17.5", "+28:36:27");
        c.addStar("3:24:48.8", "+9:1:44");
        c.addStar("3:27:10.2", "+9:43:58");
        c.addStar("4:0:40.8", "+12:29:25");

        // Two chains, 16-12-10-9 and 14-13-11-9, meet at star 9.
        c.connect(16, 12);
        c.connect(12, 10);
        c.connect(10, 9);
        c.connect(14, 13);
        c.connect(13, 11);
        c.connect(11, 9);

        // From star 9, the figure extends through 19 to 18.
        c.connect(9, 19);
        c.connect(19, 18);

        return c;
    }

    /**
     * Aries has five stars; its three links make a single chain 0-1-2-3.
     */
    static Constellation aries() {
        Constellation c = new Constellation("Aries");
        c.addStar("01:53:31.8", "+19:17:37");
        c.addStar("01:54:38.4", "+20:48:29");
        c.addStar("02:07:10.4", "+23:27:45");
        c.addStar("02:49:59.0", "+27:15:38");
        c.addStar("03:11:37.8", "+19:43:36");
        c.connect(0, 1);
        c.connect(1, 2);
        c.connect(2, 3);
        return c;
    }

    /**
     * Aquarius has eighteen stars, indexes 0 to 17, joined by seventeen links.
     */
    static Constellation aquarius() {
        Constellation c = new Constellation("Aquarius");
        c.addStar("20:47:40.6", "-09:29:45");
        c.addStar("21:31:33.5", "-05:34:16");
        c.addStar("22:16:50.0", "-07:47:00");
        c.addStar("22:05:47.0", "-00:19:11");
        c.addStar("22:21:39.4", "-01:23:14");
        c.addStar("22:49:35.5", "-13:35:34");
        c.addStar("22:25:16.6", "+01:22:39");
        c.addStar("22:54:39.0", "-15:49:15");
        c.addStar("22:28:50.0", "-00:01:12");
        c.addStar("22:37:45.4", "-04:13:41");
        c.addStar("23:09:26.8", "-21:10:21");
        c.addStar("22:35:21.4", "-00:07:03");
        c.addStar("22:52:36.8", "-07:34:47");
        c.addStar("23:17:54.2", "-09:10:57");
        c.addStar("23:22:58.2", "-20:06:02");
        c.addStar("23:14:19.4", "-06:02:56");
        c.addStar("23:09:26.8", "-21:10:21");
        c.addStar("22:06:26.2", "-13:52:11");
        // Star 3 is a junction reached from 0 via 1; from it, 6 and 4 both rejoin at 8, which
        // continues to 11.
        c.connect(0, 1);
        c.connect(1, 3);
        c.connect(3, 6);
        c.connect(3, 4);
        c.connect(6, 8);
        c.connect(4, 8);
        c.connect(8, 11);
        // From star 3, a second branch runs through 2 to 12, which splits to 15 and 5; 15 and 5-7
        // both reach 13, which ends in 14 and 16.
        c.connect(3, 2);
        c.connect(2, 12);
        c.connect(12, 15);
        c.connect(12, 5);
        c.connect(5, 7);
        c.connect(15, 13);
        c.connect(7, 13);
        c.connect(13, 14);
        c.connect(13, 16);
        // The last link adds a spur from star 1 to star 17.
        c.connect(1, 17);
        return c;
    }
}
