/*
 * Builds fixed planar outlines as Curve2D objects: two long straight lines, a circle, a slot with
 * rounded ends, a near-square with wavy edges and rounded corners, two irregular closed contours
 * and six rounded squares. Each public static method creates a new Curve2D, passes hard-coded
 * math.geom2d Point2D vertices to addPoint in the listed order, and returns the curve, so the
 * listing order is the direction of travel. Nothing is stored between calls, every call yields a
 * separate object, and the methods may be called in any order. No coordinate carries a unit in
 * this code, and all shapes share one plane.
 */
package hu.ralnovik.navigation;

import math.geom2d.Point2D;

/**
 * Holds only static factory methods and declares no fields. Several shapes are laid out side by
 * side: the rounded squares from getRounded5, getRounded65, getRounded10, getRounded12 and
 * getRounded14 all rest on y = 12.98 and occupy the separate x ranges 0.048–49.922,
 * 60.904–113.506, 195.693–255.277, 266.581–330.155 and 353.445–421.009, while getRounded8 sits
 * around the origin.
 */
public class TestPaths {

	/**
	 * Horizontal line along the x axis.
	 */
	public static Curve2D getStraightLine() {

		// A fresh Curve2D is built on every call, so a caller that changes the returned curve
		// affects neither later calls nor other callers holding their own copy.
		Curve2D jobNoteInput = new Curve2D();
		// The endpoints lie at x = -10000 and x = 10000 on y = 0, giving one segment 20000 long
		// centred on the origin; every other shape in this class has x between about -95 and 425,
		// far inside this span.
		jobNoteInput.addPoint(new Point2D(-10000.0, 0.0));
		// Only two vertices are added, so the curve is a single straight segment with no
		// intermediate points, directed from negative to positive x.
		jobNoteInput.addPoint(new Point2D(10000.0, 0.0));

		return jobNoteInput;
    }

	/**
	 * Vertical line along the y axis.
	 */
	public static Curve2D getStraightLine2() {

		// Same construction as getStraightLine with the axes swapped, so the two lines cross at
		// right angles at the origin and each extends 10000 either side of it.
		Curve2D jobNoteInput = new Curve2D();
		// The order of these two calls sets the direction as increasing y; swapping them would
		// reverse the direction while leaving the geometry unchanged.
		jobNoteInput.addPoint(new Point2D(0.0, -10000.0));
		jobNoteInput.addPoint(new Point2D(0.0, 10000.0));

		return jobNoteInput;
    }

	/**
	 * Closed slot-shaped path, 20 wide, with rounded ends.
	 */
	public static Curve2D getOffsetPath() {

		// The listed vertices trace a stadium clockwise from the origin: up a left side at x = 0,
		// over a top half circle, down a right side at x = 20, and back round a bottom half
		// circle. There are 31 vertices in all.
		Curve2D jobNoteInput = new Curve2D();

		// The start vertex (0, 0) is added again as the last vertex, so the bottom arc's final
		// step lands exactly on the start and the outline closes without a gap.
		jobNoteInput.addPoint(new Point2D(0.0, 0.0));
		// The left side from (0, 0) to (0, 80) has no intermediate vertices: one segment of length
		// 80.
		jobNoteInput.addPoint(new Point2D(0.0, 80.0));
		// The top arc is centred at (10, 80) with radius 10; this vertex is 9.806 left of and
		// 1.961 above the centre, and 9.806² + 1.961² ≈ 96.15 + 3.85 = 100.
		jobNoteInput.addPoint(new Point2D(0.1941932430908, 81.9611613513818));
		jobNoteInput.addPoint(new Point2D(0.7939743492496, 83.9050085425931));
		// Steps along the arc are uneven: measured from the centre (10, 80), the first vertex
		// after (0, 80) lies about 11.3 degrees above the horizontal, while (2, 86) lies at 36.87
		// degrees and (4, 88) at 53.13 degrees.
		jobNoteInput.addPoint(new Point2D(2.0, 86.0));
		jobNoteInput.addPoint(new Point2D(4.0, 88.0));
		jobNoteInput.addPoint(new Point2D(5.9854127713448, 89.1587711721343));
		jobNoteInput.addPoint(new Point2D(8.0388386486182, 89.8058067569092));
		// (10, 90) is the highest point of the path, directly above the arc centre, so the stadium
		// spans y from -10 to 90, a height of 100.
		jobNoteInput.addPoint(new Point2D(10.0, 90.0));
		jobNoteInput.addPoint(new Point2D(12.0218897626502, 89.7934652594314));
		jobNoteInput.addPoint(new Point2D(14.0014584834686, 89.1645147173801));
		jobNoteInput.addPoint(new Point2D(16.0, 88.0));
		jobNoteInput.addPoint(new Point2D(18.0, 86.0));
		jobNoteInput.addPoint(new Point2D(19.1526544609565, 84.0285129164909));
		jobNoteInput.addPoint(new Point2D(19.808597077884, 81.9471577654943));
		// (20, 80) ends the top arc where the right side begins; the arc from (0, 80) to here uses
		// 15 vertices to cover 180 degrees.
		jobNoteInput.addPoint(new Point2D(20.0, 80.0));
		// The right side drops from (20, 80) to (20, 0) as a single segment, parallel to the left
		// side and 20 away from it.
		jobNoteInput.addPoint(new Point2D(20.0, 0.0));
		// The bottom arc is centred at (10, 0) with radius 10. Its vertices are the top arc's
		// vertices reflected about y = 40, listed from right to left: (19.808597077884,
		// 81.9471577654943) above becomes (19.808597077884, -1.9471577654943) here, since 80 −
		// 81.947 = -1.947.
		jobNoteInput.addPoint(new Point2D(19.808597077884, -1.9471577654943));
		jobNoteInput.addPoint(new Point2D(19.1526544609565, -4.0285129164909));
		jobNoteInput.addPoint(new Point2D(18.0, -6.0));
		jobNoteInput.addPoint(new Point2D(16.0, -8.0));
		jobNoteInput.addPoint(new Point2D(14.0014584834686, -9.1645147173801));
		jobNoteInput.addPoint(new Point2D(12.0218897626502, -9.7934652594314));
		// (10, -10) is the lowest point of the path, directly below the bottom arc centre and 100
		// below the top vertex.
		jobNoteInput.addPoint(new Point2D(10.0, -10.0));
		jobNoteInput.addPoint(new Point2D(8.0388386486182, -9.8058067569092));
		jobNoteInput.addPoint(new Point2D(5.9854127713448, -9.1587711721343));
		jobNoteInput.addPoint(new Point2D(4.0, -8.0));
		jobNoteInput.addPoint(new Point2D(2.0, -6.0));
		jobNoteInput.addPoint(new Point2D(0.7939743492496, -3.9050085425931));
		jobNoteInput.addPoint(new Point2D(0.1941932430908, -1.9611613513818));
		// This is the last arc vertex before the path returns to (0, 0); that closing step mirrors
		// the first step of the top arc.
		jobNoteInput.addPoint(new Point2D(0.0, 0.0));

		// The caller receives the only reference to the curve built in this call.
		return jobNoteInput;

    }

	/**
	 * Closed path with wavy edges.
	 */
	public static Curve2D getNewWavePath() {

		// The listed vertices outline a near-square region spanning about -26.32 to 383.21 on both
		// axes. Its four edges oscillate, and its corners are quarter circles. The path runs
		// anticlockwise: leftward along the top, down the left side, rightward along the bottom
		// and up the right side. Each edge is the previous one turned 90 degrees anticlockwise
		// about the centre (178.444, 178.444), using the map (x, y) → (356.889 − y, x), to within
		// about 0.001.
		Curve2D jobNoteInput = new Curve2D();
		// The start vertex (351.746, 383.212) is added twice here and twice more at the end, so
		// the list opens and closes with a zero-length segment; 899 vertices are added in all.
		jobNoteInput.addPoint(new Point2D(351.746, 383.212));
		jobNoteInput.addPoint(new Point2D(351.746, 383.212));
		// The first stretch runs along the top edge, where y oscillates between 367.166 and
		// 383.212, a band 16.046 deep centred on y = 375.189.
		jobNoteInput.addPoint(new Point2D(349.813, 383.118));
		jobNoteInput.addPoint(new Point2D(347.899, 382.83));
		jobNoteInput.addPoint(new Point2D(346.026, 382.35));
		jobNoteInput.addPoint(new Point2D(344.208, 381.689));
		jobNoteInput.addPoint(new Point2D(342.456, 380.866));
		jobNoteInput.addPoint(new Point2D(340.775, 379.908));
		jobNoteInput.addPoint(new Point2D(339.16, 378.84));
		jobNoteInput.addPoint(new Point2D(337.603, 377.69));
		jobNoteInput.addPoint(new Point2D(336.091, 376.482));
		jobNoteInput.addPoint(new Point2D(334.609, 375.237));
		jobNoteInput.addPoint(new Point2D(333.14, 373.979));
		jobNoteInput.addPoint(new Point2D(331.663, 372.727));
		jobNoteInput.addPoint(new Point2D(330.16, 371.509));
		jobNoteInput.addPoint(new Point2D(328.608, 370.353));
		jobNoteInput.addPoint(new Point2D(326.986, 369.3));
		jobNoteInput.addPoint(new Point2D(325.275, 368.397));
		jobNoteInput.addPoint(new Point2D(323.47, 367.704));
		jobNoteInput.addPoint(new Point2D(321.583, 367.281));
		// (319.653, 367.166) is the first trough of the top edge; every later trough on this edge
		// has the same y, at x = 258.677, 184.863, 114.259 and 40.4458.
		jobNoteInput.addPoint(new Point2D(319.653, 367.166));
		jobNoteInput.addPoint(new Point2D(317.675, 367.364));
		jobNoteInput.addPoint(new Point2D(315.75, 367.86));
		jobNoteInput.addPoint(new Point2D(313.912, 368.617));
		jobNoteInput.addPoint(new Point2D(312.171, 369.58));
		jobNoteInput.addPoint(new Point2D(310.523, 370.693));
		jobNoteInput.addPoint(new Point2D(308.95, 371.911));
		jobNoteInput.addPoint(new Point2D(307.432, 373.198));
		jobNoteInput.addPoint(new Point2D(305.948, 374.521));
		jobNoteInput.addPoint(new Point2D(304.474, 375.858));
		jobNoteInput.addPoint(new Point2D(302.988, 377.182));
		jobNoteInput.addPoint(new Point2D(301.47, 378.469));
		jobNoteInput.addPoint(new Point2D(299.897, 379.687));
		jobNoteInput.addPoint(new Point2D(298.249, 380.8));
		jobNoteInput.addPoint(new Point2D(296.509, 381.762));
		jobNoteInput.addPoint(new Point2D(294.671, 382.518));
		jobNoteInput.addPoint(new Point2D(292.746, 383.015));
		// (290.769, 383.212) is a crest at the top of the band. The x distances between successive
		// crests are 67.394, 73.814, 70.604 and 73.813, so the wave is not strictly periodic.
		jobNoteInput.addPoint(new Point2D(290.769, 383.212));
		jobNoteInput.addPoint(new Point2D(288.848, 383.104));
		jobNoteInput.addPoint(new Point2D(286.964, 382.71));
		jobNoteInput.addPoint(new Point2D(285.145, 382.076));
		jobNoteInput.addPoint(new Point2D(283.404, 381.253));
		jobNoteInput.addPoint(new Point2D(281.735, 380.29));
		jobNoteInput.addPoint(new Point2D(280.128, 379.227));
		jobNoteInput.addPoint(new Point2D(278.568, 378.097));
		jobNoteInput.addPoint(new Point2D(277.04, 376.922));
		jobNoteInput.addPoint(new Point2D(275.53, 375.726));
		jobNoteInput.addPoint(new Point2D(274.023, 374.527));
		jobNoteInput.addPoint(new Point2D(272.505, 373.34));
		jobNoteInput.addPoint(new Point2D(270.963, 372.186));
		jobNoteInput.addPoint(new Point2D(269.383, 371.082));
		jobNoteInput.addPoint(new Point2D(267.753, 370.054));
		jobNoteInput.addPoint(new Point2D(266.063, 369.13));
		jobNoteInput.addPoint(new Point2D(264.305, 368.343));
		jobNoteInput.addPoint(new Point2D(262.479, 367.73));
		jobNoteInput.addPoint(new Point2D(260.595, 367.328));
		jobNoteInput.addPoint(new Point2D(258.677, 367.166));
		jobNoteInput.addPoint(new Point2D(256.708, 367.264));
		jobNoteInput.addPoint(new Point2D(254.768, 367.615));
		jobNoteInput.addPoint(new Point2D(252.882, 368.184));
		jobNoteInput.addPoint(new Point2D(251.056, 368.931));
		jobNoteInput.addPoint(new Point2D(249.293, 369.814));
		jobNoteInput.addPoint(new Point2D(247.584, 370.799));
		jobNoteInput.addPoint(new Point2D(245.92, 371.857));
		jobNoteInput.addPoint(new Point2D(244.288, 372.965));
		jobNoteInput.addPoint(new Point2D(242.675, 374.103));
		jobNoteInput.addPoint(new Point2D(241.071, 375.252));
		jobNoteInput.addPoint(new Point2D(239.465, 376.396));
		jobNoteInput.addPoint(new Point2D(237.844, 377.521));
		jobNoteInput.addPoint(new Point2D(236.197, 378.608));
		jobNoteInput.addPoint(new Point2D(234.515, 379.637));
		jobNoteInput.addPoint(new Point2D(232.788, 380.589));
		jobNoteInput.addPoint(new Point2D(231.007, 381.438));
		jobNoteInput.addPoint(new Point2D(229.17, 382.154));
		jobNoteInput.addPoint(new Point2D(227.278, 382.707));
		jobNoteInput.addPoint(new Point2D(225.34, 383.068));
		// (223.375, 383.212) is the second crest along the top edge, 67.394 to the left of the
		// first.
		jobNoteInput.addPoint(new Point2D(223.375, 383.212));
		jobNoteInput.addPoint(new Point2D(221.453, 383.131));
		jobNoteInput.addPoint(new Point2D(219.55, 382.841));
		jobNoteInput.addPoint(new Point2D(217.684, 382.368));
		jobNoteInput.addPoint(new Point2D(215.864, 381.745));
		jobNoteInput.addPoint(new Point2D(214.089, 381.0));
		jobNoteInput.addPoint(new Point2D(212.358, 380.159));
		jobNoteInput.addPoint(new Point2D(210.664, 379.244));
		jobNoteInput.addPoint(new Point2D(209.001, 378.275));
		jobNoteInput.addPoint(new Point2D(207.361, 377.267));
		jobNoteInput.addPoint(new Point2D(205.737, 376.235));
		jobNoteInput.addPoint(new Point2D(204.12, 375.19));
		jobNoteInput.addPoint(new Point2D(202.503, 374.145));
		jobNoteInput.addPoint(new Point2D(200.877, 373.112));
		jobNoteInput.addPoint(new Point2D(199.238, 372.104));
		jobNoteInput.addPoint(new Point2D(197.574, 371.135));
		jobNoteInput.addPoint(new Point2D(195.88, 370.22));
		jobNoteInput.addPoint(new Point2D(194.149, 369.379));
		jobNoteInput.addPoint(new Point2D(192.375, 368.634));
		jobNoteInput.addPoint(new Point2D(190.554, 368.01));
		jobNoteInput.addPoint(new Point2D(188.687, 367.537));
		jobNoteInput.addPoint(new Point2D(186.786, 367.247));
		jobNoteInput.addPoint(new Point2D(184.863, 367.166));
		jobNoteInput.addPoint(new Point2D(182.898, 367.309));
		jobNoteInput.addPoint(new Point2D(180.961, 367.668));
		jobNoteInput.addPoint(new Point2D(179.068, 368.221));
		jobNoteInput.addPoint(new Point2D(177.232, 368.938));
		jobNoteInput.addPoint(new Point2D(175.454, 369.79));
		jobNoteInput.addPoint(new Point2D(173.729, 370.748));
		jobNoteInput.addPoint(new Point2D(172.051, 371.783));
		jobNoteInput.addPoint(new Point2D(170.409, 372.876));
		jobNoteInput.addPoint(new Point2D(168.793, 374.005));
		jobNoteInput.addPoint(new Point2D(167.189, 375.154));
		jobNoteInput.addPoint(new Point2D(165.588, 376.304));
		jobNoteInput.addPoint(new Point2D(163.976, 377.441));
		jobNoteInput.addPoint(new Point2D(162.342, 378.544));
		jobNoteInput.addPoint(new Point2D(160.672, 379.596));
		jobNoteInput.addPoint(new Point2D(158.958, 380.57));
		jobNoteInput.addPoint(new Point2D(157.189, 381.44));
		jobNoteInput.addPoint(new Point2D(155.359, 382.174));
		jobNoteInput.addPoint(new Point2D(153.468, 382.736));
		jobNoteInput.addPoint(new Point2D(151.528, 383.091));
		// (149.561, 383.212) is the third crest, 73.814 further left.
		jobNoteInput.addPoint(new Point2D(149.561, 383.212));
		jobNoteInput.addPoint(new Point2D(147.594, 383.089));
		jobNoteInput.addPoint(new Point2D(145.655, 382.733));
		jobNoteInput.addPoint(new Point2D(143.765, 382.172));
		jobNoteInput.addPoint(new Point2D(141.934, 381.441));
		jobNoteInput.addPoint(new Point2D(140.163, 380.576));
		jobNoteInput.addPoint(new Point2D(138.445, 379.608));
		jobNoteInput.addPoint(new Point2D(136.771, 378.564));
		jobNoteInput.addPoint(new Point2D(135.132, 377.467));
		jobNoteInput.addPoint(new Point2D(133.515, 376.336));
		jobNoteInput.addPoint(new Point2D(131.91, 375.189));
		jobNoteInput.addPoint(new Point2D(130.305, 374.042));
		jobNoteInput.addPoint(new Point2D(128.69, 372.912));
		jobNoteInput.addPoint(new Point2D(127.05, 371.815));
		jobNoteInput.addPoint(new Point2D(125.376, 370.771));
		jobNoteInput.addPoint(new Point2D(123.657, 369.803));
		jobNoteInput.addPoint(new Point2D(121.886, 368.937));
		jobNoteInput.addPoint(new Point2D(120.055, 368.207));
		jobNoteInput.addPoint(new Point2D(118.166, 367.645));
		jobNoteInput.addPoint(new Point2D(116.226, 367.289));
		jobNoteInput.addPoint(new Point2D(114.259, 367.166));
		jobNoteInput.addPoint(new Point2D(112.292, 367.288));
		jobNoteInput.addPoint(new Point2D(110.353, 367.643));
		jobNoteInput.addPoint(new Point2D(108.463, 368.204));
		jobNoteInput.addPoint(new Point2D(106.633, 368.938));
		jobNoteInput.addPoint(new Point2D(104.863, 369.808));
		jobNoteInput.addPoint(new Point2D(103.149, 370.782));
		jobNoteInput.addPoint(new Point2D(101.481, 371.833));
		jobNoteInput.addPoint(new Point2D(99.8459, 372.937));
		jobNoteInput.addPoint(new Point2D(98.2339, 374.073));
		jobNoteInput.addPoint(new Point2D(96.6324, 375.224));
		jobNoteInput.addPoint(new Point2D(95.0296, 376.372));
		jobNoteInput.addPoint(new Point2D(93.4135, 377.501));
		jobNoteInput.addPoint(new Point2D(91.7723, 378.593));
		jobNoteInput.addPoint(new Point2D(90.0943, 379.629));
		jobNoteInput.addPoint(new Point2D(88.3702, 380.586));
		jobNoteInput.addPoint(new Point2D(86.5913, 381.439));
		jobNoteInput.addPoint(new Point2D(84.7546, 382.157));
		jobNoteInput.addPoint(new Point2D(82.8613, 382.71));
		jobNoteInput.addPoint(new Point2D(80.9224, 383.069));
		// (78.9571, 383.212) is the fourth crest, 70.604 further left.
		jobNoteInput.addPoint(new Point2D(78.9571, 383.212));
		jobNoteInput.addPoint(new Point2D(77.0356, 383.131));
		jobNoteInput.addPoint(new Point2D(75.1328, 382.841));
		jobNoteInput.addPoint(new Point2D(73.2668, 382.368));
		jobNoteInput.addPoint(new Point2D(71.4461, 381.745));
		jobNoteInput.addPoint(new Point2D(69.672, 381.0));
		jobNoteInput.addPoint(new Point2D(67.9402, 380.159));
		jobNoteInput.addPoint(new Point2D(66.2465, 379.244));
		jobNoteInput.addPoint(new Point2D(64.5836, 378.275));
		jobNoteInput.addPoint(new Point2D(62.9439, 377.267));
		jobNoteInput.addPoint(new Point2D(61.3193, 376.235));
		jobNoteInput.addPoint(new Point2D(59.7022, 375.19));
		jobNoteInput.addPoint(new Point2D(58.0854, 374.145));
		jobNoteInput.addPoint(new Point2D(56.4598, 373.112));
		jobNoteInput.addPoint(new Point2D(54.8205, 372.104));
		jobNoteInput.addPoint(new Point2D(53.1566, 371.135));
		jobNoteInput.addPoint(new Point2D(51.4622, 370.22));
		jobNoteInput.addPoint(new Point2D(49.7316, 369.379));
		jobNoteInput.addPoint(new Point2D(47.9574, 368.634));
		jobNoteInput.addPoint(new Point2D(46.1361, 368.01));
		jobNoteInput.addPoint(new Point2D(44.2695, 367.537));
		jobNoteInput.addPoint(new Point2D(42.3685, 367.247));
		jobNoteInput.addPoint(new Point2D(40.4458, 367.166));
		jobNoteInput.addPoint(new Point2D(38.4753, 367.312));
		jobNoteInput.addPoint(new Point2D(36.5351, 367.683));
		jobNoteInput.addPoint(new Point2D(34.6466, 368.262));
		jobNoteInput.addPoint(new Point2D(32.8219, 369.021));
		jobNoteInput.addPoint(new Point2D(31.0642, 369.925));
		jobNoteInput.addPoint(new Point2D(29.3682, 370.94));
		jobNoteInput.addPoint(new Point2D(27.7233, 372.035));
		jobNoteInput.addPoint(new Point2D(26.1153, 373.184));
		jobNoteInput.addPoint(new Point2D(24.5295, 374.364));
		jobNoteInput.addPoint(new Point2D(22.9503, 375.552));
		jobNoteInput.addPoint(new Point2D(21.3624, 376.731));
		jobNoteInput.addPoint(new Point2D(19.7535, 377.877));
		jobNoteInput.addPoint(new Point2D(18.1078, 378.973));
		jobNoteInput.addPoint(new Point2D(16.4152, 379.994));
		jobNoteInput.addPoint(new Point2D(14.6671, 380.915));
		jobNoteInput.addPoint(new Point2D(12.8584, 381.711));
		jobNoteInput.addPoint(new Point2D(10.9913, 382.357));
		jobNoteInput.addPoint(new Point2D(9.0724, 382.831));
		jobNoteInput.addPoint(new Point2D(7.11737, 383.117));
		// (5.14373, 383.212) ends the top edge; from here the path follows a quarter circle
		// centred near (5.144, 351.746) with radius about 31.47, down to (-26.3232, 351.746).
		jobNoteInput.addPoint(new Point2D(5.14373, 383.212));
		jobNoteInput.addPoint(new Point2D(3.16673, 383.151));
		jobNoteInput.addPoint(new Point2D(1.19809, 382.967));
		// As a check on the corner arc, this vertex lies 5.898 left of and 30.915 above the
		// centre: 5.898² + 30.915² ≈ 34.8 + 955.7 = 990.5, whose square root is 31.47.
		jobNoteInput.addPoint(new Point2D(-0.754106, 382.661));
		jobNoteInput.addPoint(new Point2D(-2.68365, 382.231));
		jobNoteInput.addPoint(new Point2D(-4.5831, 381.68));
		jobNoteInput.addPoint(new Point2D(-6.44396, 381.01));
		jobNoteInput.addPoint(new Point2D(-8.25801, 380.224));
		jobNoteInput.addPoint(new Point2D(-10.019, 379.325));
		jobNoteInput.addPoint(new Point2D(-11.7202, 378.317));
		jobNoteInput.addPoint(new Point2D(-13.3539, 377.204));
		jobNoteInput.addPoint(new Point2D(-14.9156, 375.991));
		jobNoteInput.addPoint(new Point2D(-16.398, 374.683));
		jobNoteInput.addPoint(new Point2D(-17.7956, 373.285));
		jobNoteInput.addPoint(new Point2D(-19.1038, 371.802));
		jobNoteInput.addPoint(new Point2D(-20.3162, 370.241));
		jobNoteInput.addPoint(new Point2D(-21.4288, 368.607));
		jobNoteInput.addPoint(new Point2D(-22.4363, 366.907));
		jobNoteInput.addPoint(new Point2D(-23.3355, 365.146));
		jobNoteInput.addPoint(new Point2D(-24.1213, 363.332));
		jobNoteInput.addPoint(new Point2D(-24.7913, 361.472));
		jobNoteInput.addPoint(new Point2D(-25.3418, 359.573));
		jobNoteInput.addPoint(new Point2D(-25.7715, 357.643));
		jobNoteInput.addPoint(new Point2D(-26.0785, 355.689));
		jobNoteInput.addPoint(new Point2D(-26.2622, 353.72));
		// (-26.3232, 351.746) ends the top-left corner. The left edge that follows oscillates in x
		// between -26.3232 and -10.2768, the same 16.046-wide band as the top edge, turned a
		// quarter turn.
		jobNoteInput.addPoint(new Point2D(-26.3232, 351.746));
		jobNoteInput.addPoint(new Point2D(-26.2288, 349.813));
		jobNoteInput.addPoint(new Point2D(-25.9409, 347.899));
		jobNoteInput.addPoint(new Point2D(-25.4607, 346.026));
		jobNoteInput.addPoint(new Point2D(-24.7994, 344.208));
		jobNoteInput.addPoint(new Point2D(-23.9766, 342.456));
		jobNoteInput.addPoint(new Point2D(-23.0185, 340.775));
		jobNoteInput.addPoint(new Point2D(-21.9512, 339.16));
		jobNoteInput.addPoint(new Point2D(-20.8012, 337.603));
		jobNoteInput.addPoint(new Point2D(-19.5924, 336.091));
		jobNoteInput.addPoint(new Point2D(-18.3481, 334.609));
		jobNoteInput.addPoint(new Point2D(-17.0895, 333.14));
		jobNoteInput.addPoint(new Point2D(-15.8379, 331.663));
		jobNoteInput.addPoint(new Point2D(-14.6195, 330.16));
		jobNoteInput.addPoint(new Point2D(-13.464, 328.608));
		jobNoteInput.addPoint(new Point2D(-12.4105, 326.986));
		jobNoteInput.addPoint(new Point2D(-11.5077, 325.275));
		jobNoteInput.addPoint(new Point2D(-10.8152, 323.47));
		jobNoteInput.addPoint(new Point2D(-10.3921, 321.583));
		// (-10.2768, 319.653) is the image of the top-edge trough (319.653, 367.166) under the
		// quarter-turn map: 356.889 − 367.166 ≈ -10.277, and the new y is the old x, 319.653.
		jobNoteInput.addPoint(new Point2D(-10.2768, 319.653));
		jobNoteInput.addPoint(new Point2D(-10.4746, 317.675));
		jobNoteInput.addPoint(new Point2D(-10.9712, 315.75));
		jobNoteInput.addPoint(new Point2D(-11.7279, 313.912));
		jobNoteInput.addPoint(new Point2D(-12.6904, 312.171));
		jobNoteInput.addPoint(new Point2D(-13.8036, 310.523));
		jobNoteInput.addPoint(new Point2D(-15.0221, 308.95));
		jobNoteInput.addPoint(new Point2D(-16.3088, 307.432));
		jobNoteInput.addPoint(new Point2D(-17.6322, 305.948));
		jobNoteInput.addPoint(new Point2D(-18.9685, 304.474));
		jobNoteInput.addPoint(new Point2D(-20.2932, 302.988));
		jobNoteInput.addPoint(new Point2D(-21.5796, 301.47));
		jobNoteInput.addPoint(new Point2D(-22.7978, 299.897));
		jobNoteInput.addPoint(new Point2D(-23.9111, 298.249));
		jobNoteInput.addPoint(new Point2D(-24.8726, 296.509));
		jobNoteInput.addPoint(new Point2D(-25.629, 294.671));
		jobNoteInput.addPoint(new Point2D(-26.1255, 292.746));
		// (-26.3232, 290.769) is the outermost point of this stretch and the quarter-turn image of
		// the top-edge crest at x = 290.769: 356.889 − 383.212 ≈ -26.323.
		jobNoteInput.addPoint(new Point2D(-26.3232, 290.769));
		jobNoteInput.addPoint(new Point2D(-26.2144, 288.848));
		jobNoteInput.addPoint(new Point2D(-25.8212, 286.964));
		jobNoteInput.addPoint(new Point2D(-25.1865, 285.145));
		jobNoteInput.addPoint(new Point2D(-24.3637, 283.404));
		jobNoteInput.addPoint(new Point2D(-23.4005, 281.735));
		jobNoteInput.addPoint(new Point2D(-22.338, 280.128));
		jobNoteInput.addPoint(new Point2D(-21.2074, 278.568));
		jobNoteInput.addPoint(new Point2D(-20.0331, 277.04));
		jobNoteInput.addPoint(new Point2D(-18.8371, 275.53));
		jobNoteInput.addPoint(new Point2D(-17.6376, 274.023));
		jobNoteInput.addPoint(new Point2D(-16.4513, 272.505));
		jobNoteInput.addPoint(new Point2D(-15.2967, 270.963));
		jobNoteInput.addPoint(new Point2D(-14.1931, 269.383));
		jobNoteInput.addPoint(new Point2D(-13.1652, 267.753));
		jobNoteInput.addPoint(new Point2D(-12.2409, 266.063));
		jobNoteInput.addPoint(new Point2D(-11.4538, 264.305));
		jobNoteInput.addPoint(new Point2D(-10.8404, 262.479));
		jobNoteInput.addPoint(new Point2D(-10.4384, 260.595));
		jobNoteInput.addPoint(new Point2D(-10.2768, 258.677));
		jobNoteInput.addPoint(new Point2D(-10.3744, 256.708));
		jobNoteInput.addPoint(new Point2D(-10.7253, 254.768));
		jobNoteInput.addPoint(new Point2D(-11.2948, 252.882));
		jobNoteInput.addPoint(new Point2D(-12.0416, 251.056));
		jobNoteInput.addPoint(new Point2D(-12.9251, 249.293));
		jobNoteInput.addPoint(new Point2D(-13.9102, 247.584));
		jobNoteInput.addPoint(new Point2D(-14.9682, 245.92));
		jobNoteInput.addPoint(new Point2D(-16.076, 244.288));
		jobNoteInput.addPoint(new Point2D(-17.2133, 242.675));
		jobNoteInput.addPoint(new Point2D(-18.3627, 241.071));
		jobNoteInput.addPoint(new Point2D(-19.5073, 239.465));
		jobNoteInput.addPoint(new Point2D(-20.6313, 237.844));
		jobNoteInput.addPoint(new Point2D(-21.7183, 236.197));
		jobNoteInput.addPoint(new Point2D(-22.7482, 234.515));
		jobNoteInput.addPoint(new Point2D(-23.7, 232.788));
		jobNoteInput.addPoint(new Point2D(-24.5483, 231.007));
		jobNoteInput.addPoint(new Point2D(-25.2645, 229.17));
		jobNoteInput.addPoint(new Point2D(-25.8178, 227.278));
		jobNoteInput.addPoint(new Point2D(-26.1786, 225.34));
		jobNoteInput.addPoint(new Point2D(-26.3232, 223.375));
		jobNoteInput.addPoint(new Point2D(-26.2421, 221.453));
		jobNoteInput.addPoint(new Point2D(-25.9517, 219.55));
		jobNoteInput.addPoint(new Point2D(-25.4792, 217.684));
		jobNoteInput.addPoint(new Point2D(-24.8557, 215.864));
		jobNoteInput.addPoint(new Point2D(-24.1105, 214.089));
		jobNoteInput.addPoint(new Point2D(-23.2693, 212.358));
		jobNoteInput.addPoint(new Point2D(-22.3548, 210.664));
		jobNoteInput.addPoint(new Point2D(-21.3857, 209.001));
		jobNoteInput.addPoint(new Point2D(-20.378, 207.361));
		jobNoteInput.addPoint(new Point2D(-19.3454, 205.737));
		jobNoteInput.addPoint(new Point2D(-18.3005, 204.12));
		jobNoteInput.addPoint(new Point2D(-17.2558, 202.503));
		jobNoteInput.addPoint(new Point2D(-16.2225, 200.877));
		jobNoteInput.addPoint(new Point2D(-15.215, 199.238));
		jobNoteInput.addPoint(new Point2D(-14.2453, 197.574));
		jobNoteInput.addPoint(new Point2D(-13.3305, 195.88));
		jobNoteInput.addPoint(new Point2D(-12.4898, 194.149));
		jobNoteInput.addPoint(new Point2D(-11.7446, 192.375));
		jobNoteInput.addPoint(new Point2D(-11.1208, 190.554));
		jobNoteInput.addPoint(new Point2D(-10.6482, 188.687));
		jobNoteInput.addPoint(new Point2D(-10.358, 186.786));
		jobNoteInput.addPoint(new Point2D(-10.2768, 184.863));
		jobNoteInput.addPoint(new Point2D(-10.4201, 182.898));
		jobNoteInput.addPoint(new Point2D(-10.7788, 180.961));
		jobNoteInput.addPoint(new Point2D(-11.3316, 179.068));
		jobNoteInput.addPoint(new Point2D(-12.0491, 177.232));
		jobNoteInput.addPoint(new Point2D(-12.9011, 175.454));
		jobNoteInput.addPoint(new Point2D(-13.8583, 173.729));
		jobNoteInput.addPoint(new Point2D(-14.8941, 172.051));
		jobNoteInput.addPoint(new Point2D(-15.9866, 170.409));
		jobNoteInput.addPoint(new Point2D(-17.1158, 168.793));
		jobNoteInput.addPoint(new Point2D(-18.2644, 167.189));
		jobNoteInput.addPoint(new Point2D(-19.415, 165.588));
		jobNoteInput.addPoint(new Point2D(-20.5517, 163.976));
		jobNoteInput.addPoint(new Point2D(-21.6551, 162.342));
		jobNoteInput.addPoint(new Point2D(-22.7066, 160.672));
		jobNoteInput.addPoint(new Point2D(-23.6808, 158.958));
		jobNoteInput.addPoint(new Point2D(-24.5509, 157.189));
		jobNoteInput.addPoint(new Point2D(-25.2845, 155.359));
		jobNoteInput.addPoint(new Point2D(-25.8464, 153.468));
		jobNoteInput.addPoint(new Point2D(-26.2015, 151.528));
		// (-26.3232, 149.561) matches the top-edge crest at x = 149.561 in the same way, so crest
		// spacing along the left edge repeats the top edge's uneven spacing.
		jobNoteInput.addPoint(new Point2D(-26.3232, 149.561));
		jobNoteInput.addPoint(new Point2D(-26.2002, 147.594));
		jobNoteInput.addPoint(new Point2D(-25.8438, 145.655));
		jobNoteInput.addPoint(new Point2D(-25.2825, 143.765));
		jobNoteInput.addPoint(new Point2D(-24.5516, 141.934));
		jobNoteInput.addPoint(new Point2D(-23.6866, 140.163));
		jobNoteInput.addPoint(new Point2D(-22.7189, 138.445));
		jobNoteInput.addPoint(new Point2D(-21.6748, 136.771));
		jobNoteInput.addPoint(new Point2D(-20.5778, 135.132));
		jobNoteInput.addPoint(new Point2D(-19.4472, 133.515));
		jobNoteInput.addPoint(new Point2D(-18.2998, 131.91));
		jobNoteInput.addPoint(new Point2D(-17.1531, 130.305));
		jobNoteInput.addPoint(new Point2D(-16.0231, 128.69));
		jobNoteInput.addPoint(new Point2D(-14.926, 127.05));
		jobNoteInput.addPoint(new Point2D(-13.8818, 125.376));
		jobNoteInput.addPoint(new Point2D(-12.9133, 123.657));
		jobNoteInput.addPoint(new Point2D(-12.048, 121.886));
		jobNoteInput.addPoint(new Point2D(-11.3173, 120.055));
		jobNoteInput.addPoint(new Point2D(-10.7562, 118.166));
		jobNoteInput.addPoint(new Point2D(-10.3997, 116.226));
		jobNoteInput.addPoint(new Point2D(-10.2768, 114.259));
		jobNoteInput.addPoint(new Point2D(-10.3986, 112.292));
		jobNoteInput.addPoint(new Point2D(-10.7533, 110.353));
		jobNoteInput.addPoint(new Point2D(-11.3147, 108.463));
		jobNoteInput.addPoint(new Point2D(-12.0484, 106.633));
		jobNoteInput.addPoint(new Point2D(-12.9189, 104.863));
		jobNoteInput.addPoint(new Point2D(-13.8933, 103.149));
		jobNoteInput.addPoint(new Point2D(-14.9436, 101.481));
		jobNoteInput.addPoint(new Point2D(-16.0474, 99.8459));
		jobNoteInput.addPoint(new Point2D(-17.1837, 98.2339));
		jobNoteInput.addPoint(new Point2D(-18.3344, 96.6324));
		jobNoteInput.addPoint(new Point2D(-19.4826, 95.0296));
		jobNoteInput.addPoint(new Point2D(-20.6116, 93.4134));
		jobNoteInput.addPoint(new Point2D(-21.7038, 91.7723));
		jobNoteInput.addPoint(new Point2D(-22.74, 90.0943));
		jobNoteInput.addPoint(new Point2D(-23.697, 88.3702));
		jobNoteInput.addPoint(new Point2D(-24.5495, 86.5913));
		jobNoteInput.addPoint(new Point2D(-25.2676, 84.7546));
		jobNoteInput.addPoint(new Point2D(-25.8208, 82.8613));
		jobNoteInput.addPoint(new Point2D(-26.1798, 80.9223));
		jobNoteInput.addPoint(new Point2D(-26.3232, 78.957));
		jobNoteInput.addPoint(new Point2D(-26.2421, 77.0355));
		jobNoteInput.addPoint(new Point2D(-25.9517, 75.1328));
		jobNoteInput.addPoint(new Point2D(-25.4792, 73.2668));
		jobNoteInput.addPoint(new Point2D(-24.8557, 71.4461));
		jobNoteInput.addPoint(new Point2D(-24.1105, 69.6719));
		jobNoteInput.addPoint(new Point2D(-23.2693, 67.9402));
		jobNoteInput.addPoint(new Point2D(-22.3548, 66.2465));
		jobNoteInput.addPoint(new Point2D(-21.3857, 64.5836));
		jobNoteInput.addPoint(new Point2D(-20.378, 62.9439));
		jobNoteInput.addPoint(new Point2D(-19.3454, 61.3193));
		jobNoteInput.addPoint(new Point2D(-18.3005, 59.7021));
		jobNoteInput.addPoint(new Point2D(-17.2558, 58.0854));
		jobNoteInput.addPoint(new Point2D(-16.2225, 56.4598));
		jobNoteInput.addPoint(new Point2D(-15.215, 54.8205));
		jobNoteInput.addPoint(new Point2D(-14.2453, 53.1566));
		jobNoteInput.addPoint(new Point2D(-13.3305, 51.4622));
		jobNoteInput.addPoint(new Point2D(-12.4898, 49.7316));
		jobNoteInput.addPoint(new Point2D(-11.7446, 47.9574));
		jobNoteInput.addPoint(new Point2D(-11.1208, 46.1361));
		jobNoteInput.addPoint(new Point2D(-10.6482, 44.2695));
		jobNoteInput.addPoint(new Point2D(-10.358, 42.3685));
		jobNoteInput.addPoint(new Point2D(-10.2768, 40.4457));
		jobNoteInput.addPoint(new Point2D(-10.4226, 38.4752));
		jobNoteInput.addPoint(new Point2D(-10.7936, 36.5351));
		jobNoteInput.addPoint(new Point2D(-11.3728, 34.6466));
		jobNoteInput.addPoint(new Point2D(-12.1315, 32.8219));
		jobNoteInput.addPoint(new Point2D(-13.0355, 31.0642));
		jobNoteInput.addPoint(new Point2D(-14.0507, 29.3681));
		jobNoteInput.addPoint(new Point2D(-15.146, 27.7233));
		jobNoteInput.addPoint(new Point2D(-16.2951, 26.1153));
		jobNoteInput.addPoint(new Point2D(-17.4744, 24.5295));
		jobNoteInput.addPoint(new Point2D(-18.6631, 22.9503));
		jobNoteInput.addPoint(new Point2D(-19.8415, 21.3624));
		jobNoteInput.addPoint(new Point2D(-20.9882, 19.7535));
		jobNoteInput.addPoint(new Point2D(-22.0838, 18.1078));
		jobNoteInput.addPoint(new Point2D(-23.1045, 16.4152));
		jobNoteInput.addPoint(new Point2D(-24.0259, 14.6671));
		jobNoteInput.addPoint(new Point2D(-24.8222, 12.8584));
		jobNoteInput.addPoint(new Point2D(-25.4678, 10.9913));
		jobNoteInput.addPoint(new Point2D(-25.9415, 9.07239));
		jobNoteInput.addPoint(new Point2D(-26.2282, 7.11737));
		// (-26.3232, 5.14372) ends the left edge; a corner arc centred near (5.144, 5.144) with
		// radius about 31.47 then carries the path to (5.14365, -26.3232).
		jobNoteInput.addPoint(new Point2D(-26.3232, 5.14372));
		jobNoteInput.addPoint(new Point2D(-26.2621, 3.16672));
		jobNoteInput.addPoint(new Point2D(-26.0782, 1.19808));
		// The corner vertices here keep the same angular pattern as the top-left corner, each one
		// turned a quarter turn from its counterpart there.
		jobNoteInput.addPoint(new Point2D(-25.7714, -0.754107));
		jobNoteInput.addPoint(new Point2D(-25.3419, -2.68365));
		jobNoteInput.addPoint(new Point2D(-24.791, -4.5831));
		jobNoteInput.addPoint(new Point2D(-24.1209, -6.44395));
		jobNoteInput.addPoint(new Point2D(-23.3348, -8.258));
		jobNoteInput.addPoint(new Point2D(-22.4357, -10.019));
		jobNoteInput.addPoint(new Point2D(-21.4274, -11.7202));
		jobNoteInput.addPoint(new Point2D(-20.3149, -13.3539));
		jobNoteInput.addPoint(new Point2D(-19.1018, -14.9156));
		jobNoteInput.addPoint(new Point2D(-17.7937, -16.398));
		jobNoteInput.addPoint(new Point2D(-16.396, -17.7956));
		jobNoteInput.addPoint(new Point2D(-14.9131, -19.1038));
		jobNoteInput.addPoint(new Point2D(-13.3522, -20.3162));
		jobNoteInput.addPoint(new Point2D(-11.718, -21.4288));
		jobNoteInput.addPoint(new Point2D(-10.018, -22.4363));
		jobNoteInput.addPoint(new Point2D(-8.25652, -23.3355));
		jobNoteInput.addPoint(new Point2D(-6.44301, -24.1213));
		jobNoteInput.addPoint(new Point2D(-4.58233, -24.7913));
		jobNoteInput.addPoint(new Point2D(-2.68419, -25.3418));
		jobNoteInput.addPoint(new Point2D(-0.753422, -25.7715));
		jobNoteInput.addPoint(new Point2D(1.20032, -26.0785));
		jobNoteInput.addPoint(new Point2D(3.16906, -26.2622));
		// (5.14365, -26.3232) starts the bottom edge, where y oscillates between -26.3232 and
		// -10.2768 while x increases towards 351.745.
		jobNoteInput.addPoint(new Point2D(5.14365, -26.3232));
		jobNoteInput.addPoint(new Point2D(7.07635, -26.2288));
		jobNoteInput.addPoint(new Point2D(8.98994, -25.9409));
		jobNoteInput.addPoint(new Point2D(10.8635, -25.4607));
		jobNoteInput.addPoint(new Point2D(12.6812, -24.7994));
		jobNoteInput.addPoint(new Point2D(14.4333, -23.9766));
		jobNoteInput.addPoint(new Point2D(16.1141, -23.0185));
		jobNoteInput.addPoint(new Point2D(17.729, -21.9512));
		jobNoteInput.addPoint(new Point2D(19.2859, -20.8012));
		jobNoteInput.addPoint(new Point2D(20.7982, -19.5924));
		jobNoteInput.addPoint(new Point2D(22.28, -18.3481));
		jobNoteInput.addPoint(new Point2D(23.7493, -17.0895));
		jobNoteInput.addPoint(new Point2D(25.226, -15.8379));
		jobNoteInput.addPoint(new Point2D(26.7292, -14.6195));
		jobNoteInput.addPoint(new Point2D(28.2813, -13.4641));
		jobNoteInput.addPoint(new Point2D(29.9033, -12.4105));
		jobNoteInput.addPoint(new Point2D(31.6138, -11.5077));
		jobNoteInput.addPoint(new Point2D(33.4192, -10.8152));
		jobNoteInput.addPoint(new Point2D(35.3061, -10.3921));
		// (37.2364, -10.2768) is the first inner point of the bottom edge. The quarter-turn map
		// takes it to (356.889 + 10.2768, 37.2364) = (367.166, 37.2364), which appears on the
		// right edge.
		jobNoteInput.addPoint(new Point2D(37.2364, -10.2768));
		jobNoteInput.addPoint(new Point2D(39.2139, -10.4746));
		jobNoteInput.addPoint(new Point2D(41.1392, -10.9712));
		jobNoteInput.addPoint(new Point2D(42.9777, -11.7279));
		jobNoteInput.addPoint(new Point2D(44.7184, -12.6903));
		jobNoteInput.addPoint(new Point2D(46.3664, -13.8036));
		jobNoteInput.addPoint(new Point2D(47.9394, -15.0221));
		jobNoteInput.addPoint(new Point2D(49.4577, -16.3088));
		jobNoteInput.addPoint(new Point2D(50.9417, -17.6322));
		jobNoteInput.addPoint(new Point2D(52.4155, -18.9685));
		jobNoteInput.addPoint(new Point2D(53.901, -20.2931));
		jobNoteInput.addPoint(new Point2D(55.4192, -21.5796));
		jobNoteInput.addPoint(new Point2D(56.9918, -22.7978));
		jobNoteInput.addPoint(new Point2D(58.6404, -23.9111));
		jobNoteInput.addPoint(new Point2D(60.3797, -24.8726));
		jobNoteInput.addPoint(new Point2D(62.2178, -25.629));
		jobNoteInput.addPoint(new Point2D(64.1428, -26.1255));
		// (66.1199, -26.3232) is the first outer point of the bottom edge, the image of the
		// left-edge point (-26.3232, 290.769): 356.889 − 290.769 = 66.12.
		jobNoteInput.addPoint(new Point2D(66.1199, -26.3232));
		jobNoteInput.addPoint(new Point2D(68.0408, -26.2144));
		jobNoteInput.addPoint(new Point2D(69.9254, -25.8212));
		jobNoteInput.addPoint(new Point2D(71.7442, -25.1865));
		jobNoteInput.addPoint(new Point2D(73.4853, -24.3637));
		jobNoteInput.addPoint(new Point2D(75.1543, -23.4005));
		jobNoteInput.addPoint(new Point2D(76.7612, -22.338));
		jobNoteInput.addPoint(new Point2D(78.3209, -21.2073));
		jobNoteInput.addPoint(new Point2D(79.8493, -20.0331));
		jobNoteInput.addPoint(new Point2D(81.3596, -18.8371));
		jobNoteInput.addPoint(new Point2D(82.8663, -17.6376));
		jobNoteInput.addPoint(new Point2D(84.384, -16.4513));
		jobNoteInput.addPoint(new Point2D(85.9257, -15.2967));
		jobNoteInput.addPoint(new Point2D(87.5062, -14.193));
		jobNoteInput.addPoint(new Point2D(89.1359, -13.1652));
		jobNoteInput.addPoint(new Point2D(90.8263, -12.2409));
		jobNoteInput.addPoint(new Point2D(92.5838, -11.4537));
		jobNoteInput.addPoint(new Point2D(94.41, -10.8404));
		jobNoteInput.addPoint(new Point2D(96.2938, -10.4384));
		jobNoteInput.addPoint(new Point2D(98.2127, -10.2768));
		jobNoteInput.addPoint(new Point2D(100.181, -10.3744));
		jobNoteInput.addPoint(new Point2D(102.121, -10.7253));
		jobNoteInput.addPoint(new Point2D(104.008, -11.2948));
		jobNoteInput.addPoint(new Point2D(105.833, -12.0416));
		jobNoteInput.addPoint(new Point2D(107.596, -12.9251));
		jobNoteInput.addPoint(new Point2D(109.305, -13.9102));
		jobNoteInput.addPoint(new Point2D(110.969, -14.9682));
		jobNoteInput.addPoint(new Point2D(112.602, -16.076));
		jobNoteInput.addPoint(new Point2D(114.214, -17.2133));
		jobNoteInput.addPoint(new Point2D(115.818, -18.3626));
		jobNoteInput.addPoint(new Point2D(117.424, -19.5072));
		jobNoteInput.addPoint(new Point2D(119.045, -20.6313));
		jobNoteInput.addPoint(new Point2D(120.692, -21.7183));
		jobNoteInput.addPoint(new Point2D(122.374, -22.7482));
		jobNoteInput.addPoint(new Point2D(124.102, -23.7));
		jobNoteInput.addPoint(new Point2D(125.882, -24.5483));
		jobNoteInput.addPoint(new Point2D(127.719, -25.2645));
		jobNoteInput.addPoint(new Point2D(129.611, -25.8178));
		jobNoteInput.addPoint(new Point2D(131.549, -26.1786));
		// (133.515, -26.3232) is another outer point of the bottom edge; the path continues
		// rightward, alternating between the two band limits.
		jobNoteInput.addPoint(new Point2D(133.515, -26.3232));
		jobNoteInput.addPoint(new Point2D(135.436, -26.2421));
		jobNoteInput.addPoint(new Point2D(137.339, -25.9516));
		jobNoteInput.addPoint(new Point2D(139.205, -25.4792));
		jobNoteInput.addPoint(new Point2D(141.026, -24.8557));
		jobNoteInput.addPoint(new Point2D(142.8, -24.1105));
		jobNoteInput.addPoint(new Point2D(144.532, -23.2693));
		jobNoteInput.addPoint(new Point2D(146.225, -22.3548));
		jobNoteInput.addPoint(new Point2D(147.888, -21.3857));
		jobNoteInput.addPoint(new Point2D(149.528, -20.378));
		jobNoteInput.addPoint(new Point2D(151.152, -19.3453));
		jobNoteInput.addPoint(new Point2D(152.77, -18.3004));
		jobNoteInput.addPoint(new Point2D(154.386, -17.2558));
		jobNoteInput.addPoint(new Point2D(156.012, -16.2225));
		jobNoteInput.addPoint(new Point2D(157.651, -15.215));
		jobNoteInput.addPoint(new Point2D(159.315, -14.2453));
		jobNoteInput.addPoint(new Point2D(161.01, -13.3305));
		jobNoteInput.addPoint(new Point2D(162.74, -12.4898));
		jobNoteInput.addPoint(new Point2D(164.514, -11.7446));
		jobNoteInput.addPoint(new Point2D(166.336, -11.1208));
		jobNoteInput.addPoint(new Point2D(168.202, -10.6482));
		jobNoteInput.addPoint(new Point2D(170.103, -10.358));
		jobNoteInput.addPoint(new Point2D(172.026, -10.2768));
		jobNoteInput.addPoint(new Point2D(173.991, -10.4201));
		jobNoteInput.addPoint(new Point2D(175.929, -10.7788));
		jobNoteInput.addPoint(new Point2D(177.821, -11.3316));
		jobNoteInput.addPoint(new Point2D(179.657, -12.0491));
		jobNoteInput.addPoint(new Point2D(181.436, -12.9011));
		jobNoteInput.addPoint(new Point2D(183.16, -13.8583));
		jobNoteInput.addPoint(new Point2D(184.838, -14.894));
		jobNoteInput.addPoint(new Point2D(186.48, -15.9865));
		jobNoteInput.addPoint(new Point2D(188.096, -17.1157));
		jobNoteInput.addPoint(new Point2D(189.7, -18.2644));
		jobNoteInput.addPoint(new Point2D(191.301, -19.4149));
		jobNoteInput.addPoint(new Point2D(192.914, -20.5516));
		jobNoteInput.addPoint(new Point2D(194.548, -21.6551));
		jobNoteInput.addPoint(new Point2D(196.218, -22.7066));
		jobNoteInput.addPoint(new Point2D(197.931, -23.6808));
		jobNoteInput.addPoint(new Point2D(199.7, -24.5509));
		jobNoteInput.addPoint(new Point2D(201.53, -25.2845));
		jobNoteInput.addPoint(new Point2D(203.421, -25.8464));
		jobNoteInput.addPoint(new Point2D(205.361, -26.2015));
		// (207.328, -26.3232) is an outer point near the middle of the bottom edge, whose outer
		// points stay at y = -26.3232 throughout.
		jobNoteInput.addPoint(new Point2D(207.328, -26.3232));
		jobNoteInput.addPoint(new Point2D(209.295, -26.2002));
		jobNoteInput.addPoint(new Point2D(211.234, -25.8438));
		jobNoteInput.addPoint(new Point2D(213.124, -25.2825));
		jobNoteInput.addPoint(new Point2D(214.955, -24.5516));
		jobNoteInput.addPoint(new Point2D(216.727, -23.6866));
		jobNoteInput.addPoint(new Point2D(218.444, -22.7189));
		jobNoteInput.addPoint(new Point2D(220.118, -21.6748));
		jobNoteInput.addPoint(new Point2D(221.757, -20.5778));
		jobNoteInput.addPoint(new Point2D(223.374, -19.4472));
		jobNoteInput.addPoint(new Point2D(224.979, -18.2998));
		jobNoteInput.addPoint(new Point2D(226.584, -17.1531));
		jobNoteInput.addPoint(new Point2D(228.199, -16.0231));
		jobNoteInput.addPoint(new Point2D(229.839, -14.926));
		jobNoteInput.addPoint(new Point2D(231.513, -13.8818));
		jobNoteInput.addPoint(new Point2D(233.232, -12.9133));
		jobNoteInput.addPoint(new Point2D(235.004, -12.048));
		jobNoteInput.addPoint(new Point2D(236.834, -11.3173));
		jobNoteInput.addPoint(new Point2D(238.724, -10.7562));
		jobNoteInput.addPoint(new Point2D(240.663, -10.3997));
		jobNoteInput.addPoint(new Point2D(242.63, -10.2768));
		jobNoteInput.addPoint(new Point2D(244.597, -10.3986));
		jobNoteInput.addPoint(new Point2D(246.536, -10.7533));
		jobNoteInput.addPoint(new Point2D(248.426, -11.3147));
		jobNoteInput.addPoint(new Point2D(250.256, -12.0484));
		jobNoteInput.addPoint(new Point2D(252.026, -12.9188));
		jobNoteInput.addPoint(new Point2D(253.74, -13.8933));
		jobNoteInput.addPoint(new Point2D(255.409, -14.9436));
		jobNoteInput.addPoint(new Point2D(257.043, -16.0474));
		jobNoteInput.addPoint(new Point2D(258.655, -17.1836));
		jobNoteInput.addPoint(new Point2D(260.257, -18.3344));
		jobNoteInput.addPoint(new Point2D(261.86, -19.4826));
		jobNoteInput.addPoint(new Point2D(263.476, -20.6116));
		jobNoteInput.addPoint(new Point2D(265.117, -21.7038));
		jobNoteInput.addPoint(new Point2D(266.795, -22.74));
		jobNoteInput.addPoint(new Point2D(268.519, -23.697));
		jobNoteInput.addPoint(new Point2D(270.298, -24.5494));
		jobNoteInput.addPoint(new Point2D(272.135, -25.2676));
		jobNoteInput.addPoint(new Point2D(274.028, -25.8208));
		jobNoteInput.addPoint(new Point2D(275.967, -26.1798));
		// (277.932, -26.3232) is the last outer point of the bottom edge before the bottom-right
		// corner approaches.
		jobNoteInput.addPoint(new Point2D(277.932, -26.3232));
		jobNoteInput.addPoint(new Point2D(279.854, -26.2421));
		jobNoteInput.addPoint(new Point2D(281.756, -25.9516));
		jobNoteInput.addPoint(new Point2D(283.622, -25.4792));
		jobNoteInput.addPoint(new Point2D(285.443, -24.8557));
		jobNoteInput.addPoint(new Point2D(287.217, -24.1105));
		jobNoteInput.addPoint(new Point2D(288.949, -23.2693));
		jobNoteInput.addPoint(new Point2D(290.643, -22.3548));
		jobNoteInput.addPoint(new Point2D(292.306, -21.3857));
		jobNoteInput.addPoint(new Point2D(293.945, -20.378));
		jobNoteInput.addPoint(new Point2D(295.57, -19.3453));
		jobNoteInput.addPoint(new Point2D(297.187, -18.3004));
		jobNoteInput.addPoint(new Point2D(298.804, -17.2558));
		jobNoteInput.addPoint(new Point2D(300.428, -16.2231));
		jobNoteInput.addPoint(new Point2D(302.068, -15.2155));
		jobNoteInput.addPoint(new Point2D(303.732, -14.2457));
		jobNoteInput.addPoint(new Point2D(305.426, -13.3308));
		jobNoteInput.addPoint(new Point2D(307.157, -12.4901));
		jobNoteInput.addPoint(new Point2D(308.931, -11.7447));
		jobNoteInput.addPoint(new Point2D(310.753, -11.1209));
		jobNoteInput.addPoint(new Point2D(312.619, -10.6483));
		jobNoteInput.addPoint(new Point2D(314.521, -10.358));
		jobNoteInput.addPoint(new Point2D(316.443, -10.2768));
		jobNoteInput.addPoint(new Point2D(318.414, -10.4226));
		jobNoteInput.addPoint(new Point2D(320.354, -10.7936));
		jobNoteInput.addPoint(new Point2D(322.243, -11.3727));
		jobNoteInput.addPoint(new Point2D(324.067, -12.1315));
		jobNoteInput.addPoint(new Point2D(325.825, -13.0355));
		jobNoteInput.addPoint(new Point2D(327.521, -14.0506));
		jobNoteInput.addPoint(new Point2D(329.166, -15.146));
		jobNoteInput.addPoint(new Point2D(330.774, -16.2951));
		jobNoteInput.addPoint(new Point2D(332.36, -17.4744));
		jobNoteInput.addPoint(new Point2D(333.939, -18.6631));
		jobNoteInput.addPoint(new Point2D(335.527, -19.8415));
		jobNoteInput.addPoint(new Point2D(337.136, -20.9882));
		jobNoteInput.addPoint(new Point2D(338.781, -22.0838));
		jobNoteInput.addPoint(new Point2D(340.474, -23.1045));
		jobNoteInput.addPoint(new Point2D(342.222, -24.0259));
		jobNoteInput.addPoint(new Point2D(344.031, -24.8222));
		jobNoteInput.addPoint(new Point2D(345.898, -25.4678));
		jobNoteInput.addPoint(new Point2D(347.817, -25.9415));
		jobNoteInput.addPoint(new Point2D(349.772, -26.2282));
		// (351.745, -26.3232) ends the bottom edge; the corner arc centred near (351.745, 5.144)
		// turns the path upward to (383.212, 5.1437).
		jobNoteInput.addPoint(new Point2D(351.745, -26.3232));
		jobNoteInput.addPoint(new Point2D(353.722, -26.2621));
		jobNoteInput.addPoint(new Point2D(355.691, -26.0782));
		jobNoteInput.addPoint(new Point2D(357.643, -25.7714));
		jobNoteInput.addPoint(new Point2D(359.573, -25.3419));
		jobNoteInput.addPoint(new Point2D(361.472, -24.791));
		jobNoteInput.addPoint(new Point2D(363.333, -24.1209));
		jobNoteInput.addPoint(new Point2D(365.147, -23.3348));
		jobNoteInput.addPoint(new Point2D(366.908, -22.4357));
		jobNoteInput.addPoint(new Point2D(368.609, -21.4274));
		jobNoteInput.addPoint(new Point2D(370.243, -20.3149));
		jobNoteInput.addPoint(new Point2D(371.805, -19.1018));
		jobNoteInput.addPoint(new Point2D(373.287, -17.7937));
		jobNoteInput.addPoint(new Point2D(374.685, -16.396));
		jobNoteInput.addPoint(new Point2D(375.993, -14.9131));
		jobNoteInput.addPoint(new Point2D(377.205, -13.3521));
		jobNoteInput.addPoint(new Point2D(378.318, -11.718));
		jobNoteInput.addPoint(new Point2D(379.325, -10.018));
		jobNoteInput.addPoint(new Point2D(380.225, -8.25649));
		jobNoteInput.addPoint(new Point2D(381.011, -6.44298));
		jobNoteInput.addPoint(new Point2D(381.68, -4.5823));
		jobNoteInput.addPoint(new Point2D(382.231, -2.68415));
		jobNoteInput.addPoint(new Point2D(382.661, -0.753382));
		jobNoteInput.addPoint(new Point2D(382.968, 1.20036));
		jobNoteInput.addPoint(new Point2D(383.151, 3.1691));
		// (383.212, 5.1437) starts the right edge, where x oscillates between 367.166 and 383.212
		// while y climbs to 351.746.
		jobNoteInput.addPoint(new Point2D(383.212, 5.1437));
		jobNoteInput.addPoint(new Point2D(383.118, 7.07639));
		jobNoteInput.addPoint(new Point2D(382.83, 8.98998));
		jobNoteInput.addPoint(new Point2D(382.35, 10.8636));
		jobNoteInput.addPoint(new Point2D(381.689, 12.6812));
		jobNoteInput.addPoint(new Point2D(380.866, 14.4333));
		jobNoteInput.addPoint(new Point2D(379.908, 16.1142));
		jobNoteInput.addPoint(new Point2D(378.84, 17.729));
		jobNoteInput.addPoint(new Point2D(377.69, 19.2859));
		jobNoteInput.addPoint(new Point2D(376.482, 20.7982));
		jobNoteInput.addPoint(new Point2D(375.237, 22.28));
		jobNoteInput.addPoint(new Point2D(373.979, 23.7493));
		jobNoteInput.addPoint(new Point2D(372.727, 25.226));
		jobNoteInput.addPoint(new Point2D(371.509, 26.7292));
		jobNoteInput.addPoint(new Point2D(370.353, 28.2813));
		jobNoteInput.addPoint(new Point2D(369.3, 29.9033));
		jobNoteInput.addPoint(new Point2D(368.397, 31.6138));
		jobNoteInput.addPoint(new Point2D(367.704, 33.4193));
		jobNoteInput.addPoint(new Point2D(367.281, 35.3061));
		// (367.166, 37.2364) is the first inner point of the right edge, a half turn about
		// (178.444, 178.444) from the left-edge point (-10.2768, 319.653): 356.889 + 10.277 =
		// 367.166 and 356.889 − 319.653 = 37.236.
		jobNoteInput.addPoint(new Point2D(367.166, 37.2364));
		jobNoteInput.addPoint(new Point2D(367.364, 39.214));
		jobNoteInput.addPoint(new Point2D(367.86, 41.1392));
		jobNoteInput.addPoint(new Point2D(368.617, 42.9777));
		jobNoteInput.addPoint(new Point2D(369.58, 44.7184));
		jobNoteInput.addPoint(new Point2D(370.693, 46.3665));
		jobNoteInput.addPoint(new Point2D(371.911, 47.9394));
		jobNoteInput.addPoint(new Point2D(373.198, 49.4577));
		jobNoteInput.addPoint(new Point2D(374.521, 50.9417));
		jobNoteInput.addPoint(new Point2D(375.858, 52.4155));
		jobNoteInput.addPoint(new Point2D(377.182, 53.901));
		jobNoteInput.addPoint(new Point2D(378.469, 55.4192));
		jobNoteInput.addPoint(new Point2D(379.687, 56.9919));
		jobNoteInput.addPoint(new Point2D(380.8, 58.6404));
		jobNoteInput.addPoint(new Point2D(381.762, 60.3797));
		jobNoteInput.addPoint(new Point2D(382.518, 62.2178));
		jobNoteInput.addPoint(new Point2D(383.015, 64.1429));
		// (383.212, 66.1199) is an outer point of the right edge, the quarter-turn image of the
		// bottom-edge point (66.1199, -26.3232).
		jobNoteInput.addPoint(new Point2D(383.212, 66.1199));
		jobNoteInput.addPoint(new Point2D(383.104, 68.0408));
		jobNoteInput.addPoint(new Point2D(382.71, 69.9254));
		jobNoteInput.addPoint(new Point2D(382.076, 71.7443));
		jobNoteInput.addPoint(new Point2D(381.253, 73.4854));
		jobNoteInput.addPoint(new Point2D(380.29, 75.1543));
		jobNoteInput.addPoint(new Point2D(379.227, 76.7612));
		jobNoteInput.addPoint(new Point2D(378.097, 78.3209));
		jobNoteInput.addPoint(new Point2D(376.922, 79.8494));
		jobNoteInput.addPoint(new Point2D(375.726, 81.3596));
		jobNoteInput.addPoint(new Point2D(374.527, 82.8663));
		jobNoteInput.addPoint(new Point2D(373.34, 84.384));
		jobNoteInput.addPoint(new Point2D(372.186, 85.9258));
		jobNoteInput.addPoint(new Point2D(371.082, 87.5062));
		jobNoteInput.addPoint(new Point2D(370.054, 89.1359));
		jobNoteInput.addPoint(new Point2D(369.13, 90.8263));
		jobNoteInput.addPoint(new Point2D(368.343, 92.5838));
		jobNoteInput.addPoint(new Point2D(367.73, 94.41));
		jobNoteInput.addPoint(new Point2D(367.328, 96.2939));
		jobNoteInput.addPoint(new Point2D(367.166, 98.2127));
		jobNoteInput.addPoint(new Point2D(367.264, 100.181));
		jobNoteInput.addPoint(new Point2D(367.615, 102.121));
		jobNoteInput.addPoint(new Point2D(368.184, 104.008));
		jobNoteInput.addPoint(new Point2D(368.931, 105.833));
		jobNoteInput.addPoint(new Point2D(369.814, 107.596));
		jobNoteInput.addPoint(new Point2D(370.799, 109.305));
		jobNoteInput.addPoint(new Point2D(371.857, 110.969));
		jobNoteInput.addPoint(new Point2D(372.965, 112.602));
		jobNoteInput.addPoint(new Point2D(374.103, 114.214));
		jobNoteInput.addPoint(new Point2D(375.252, 115.818));
		jobNoteInput.addPoint(new Point2D(376.396, 117.424));
		jobNoteInput.addPoint(new Point2D(377.521, 119.045));
		jobNoteInput.addPoint(new Point2D(378.608, 120.692));
		jobNoteInput.addPoint(new Point2D(379.637, 122.374));
		jobNoteInput.addPoint(new Point2D(380.589, 124.102));
		jobNoteInput.addPoint(new Point2D(381.437, 125.882));
		jobNoteInput.addPoint(new Point2D(382.154, 127.719));
		jobNoteInput.addPoint(new Point2D(382.707, 129.611));
		jobNoteInput.addPoint(new Point2D(383.068, 131.549));
		jobNoteInput.addPoint(new Point2D(383.212, 133.515));
		jobNoteInput.addPoint(new Point2D(383.131, 135.436));
		jobNoteInput.addPoint(new Point2D(382.841, 137.339));
		jobNoteInput.addPoint(new Point2D(382.368, 139.205));
		jobNoteInput.addPoint(new Point2D(381.745, 141.026));
		jobNoteInput.addPoint(new Point2D(381.0, 142.8));
		jobNoteInput.addPoint(new Point2D(380.158, 144.532));
		jobNoteInput.addPoint(new Point2D(379.244, 146.225));
		jobNoteInput.addPoint(new Point2D(378.275, 147.888));
		jobNoteInput.addPoint(new Point2D(377.267, 149.528));
		jobNoteInput.addPoint(new Point2D(376.235, 151.153));
		jobNoteInput.addPoint(new Point2D(375.19, 152.77));
		jobNoteInput.addPoint(new Point2D(374.145, 154.386));
		jobNoteInput.addPoint(new Point2D(373.112, 156.012));
		jobNoteInput.addPoint(new Point2D(372.104, 157.651));
		jobNoteInput.addPoint(new Point2D(371.134, 159.315));
		jobNoteInput.addPoint(new Point2D(370.22, 161.01));
		jobNoteInput.addPoint(new Point2D(369.379, 162.74));
		jobNoteInput.addPoint(new Point2D(368.634, 164.514));
		jobNoteInput.addPoint(new Point2D(368.01, 166.336));
		jobNoteInput.addPoint(new Point2D(367.537, 168.202));
		jobNoteInput.addPoint(new Point2D(367.247, 170.103));
		jobNoteInput.addPoint(new Point2D(367.166, 172.026));
		jobNoteInput.addPoint(new Point2D(367.309, 173.991));
		jobNoteInput.addPoint(new Point2D(367.668, 175.929));
		jobNoteInput.addPoint(new Point2D(368.221, 177.821));
		jobNoteInput.addPoint(new Point2D(368.938, 179.657));
		jobNoteInput.addPoint(new Point2D(369.79, 181.436));
		jobNoteInput.addPoint(new Point2D(370.747, 183.16));
		jobNoteInput.addPoint(new Point2D(371.783, 184.838));
		jobNoteInput.addPoint(new Point2D(372.876, 186.48));
		jobNoteInput.addPoint(new Point2D(374.005, 188.096));
		jobNoteInput.addPoint(new Point2D(375.154, 189.7));
		jobNoteInput.addPoint(new Point2D(376.304, 191.301));
		jobNoteInput.addPoint(new Point2D(377.441, 192.914));
		jobNoteInput.addPoint(new Point2D(378.544, 194.548));
		jobNoteInput.addPoint(new Point2D(379.596, 196.218));
		jobNoteInput.addPoint(new Point2D(380.57, 197.931));
		jobNoteInput.addPoint(new Point2D(381.44, 199.7));
		jobNoteInput.addPoint(new Point2D(382.174, 201.53));
		jobNoteInput.addPoint(new Point2D(382.736, 203.421));
		jobNoteInput.addPoint(new Point2D(383.091, 205.361));
		// (383.212, 207.328) is an outer point near the middle of the right edge, matching the
		// bottom-edge point at x = 207.328.
		jobNoteInput.addPoint(new Point2D(383.212, 207.328));
		jobNoteInput.addPoint(new Point2D(383.089, 209.296));
		jobNoteInput.addPoint(new Point2D(382.733, 211.234));
		jobNoteInput.addPoint(new Point2D(382.172, 213.125));
		jobNoteInput.addPoint(new Point2D(381.441, 214.955));
		jobNoteInput.addPoint(new Point2D(380.576, 216.727));
		jobNoteInput.addPoint(new Point2D(379.608, 218.444));
		jobNoteInput.addPoint(new Point2D(378.564, 220.118));
		jobNoteInput.addPoint(new Point2D(377.467, 221.757));
		jobNoteInput.addPoint(new Point2D(376.336, 223.374));
		jobNoteInput.addPoint(new Point2D(375.189, 224.979));
		jobNoteInput.addPoint(new Point2D(374.042, 226.584));
		jobNoteInput.addPoint(new Point2D(372.912, 228.2));
		jobNoteInput.addPoint(new Point2D(371.815, 229.839));
		jobNoteInput.addPoint(new Point2D(370.771, 231.513));
		jobNoteInput.addPoint(new Point2D(369.802, 233.232));
		jobNoteInput.addPoint(new Point2D(368.937, 235.004));
		jobNoteInput.addPoint(new Point2D(368.207, 236.834));
		jobNoteInput.addPoint(new Point2D(367.645, 238.724));
		jobNoteInput.addPoint(new Point2D(367.289, 240.663));
		jobNoteInput.addPoint(new Point2D(367.166, 242.63));
		jobNoteInput.addPoint(new Point2D(367.288, 244.597));
		jobNoteInput.addPoint(new Point2D(367.643, 246.536));
		jobNoteInput.addPoint(new Point2D(368.204, 248.426));
		jobNoteInput.addPoint(new Point2D(368.938, 250.256));
		jobNoteInput.addPoint(new Point2D(369.808, 252.026));
		jobNoteInput.addPoint(new Point2D(370.782, 253.741));
		jobNoteInput.addPoint(new Point2D(371.833, 255.409));
		jobNoteInput.addPoint(new Point2D(372.937, 257.043));
		jobNoteInput.addPoint(new Point2D(374.073, 258.655));
		jobNoteInput.addPoint(new Point2D(375.224, 260.257));
		jobNoteInput.addPoint(new Point2D(376.372, 261.86));
		jobNoteInput.addPoint(new Point2D(377.501, 263.476));
		jobNoteInput.addPoint(new Point2D(378.593, 265.117));
		jobNoteInput.addPoint(new Point2D(379.629, 266.795));
		jobNoteInput.addPoint(new Point2D(380.586, 268.519));
		jobNoteInput.addPoint(new Point2D(381.439, 270.298));
		jobNoteInput.addPoint(new Point2D(382.157, 272.135));
		jobNoteInput.addPoint(new Point2D(382.71, 274.028));
		jobNoteInput.addPoint(new Point2D(383.069, 275.967));
		jobNoteInput.addPoint(new Point2D(383.212, 277.932));
		jobNoteInput.addPoint(new Point2D(383.131, 279.854));
		jobNoteInput.addPoint(new Point2D(382.841, 281.756));
		jobNoteInput.addPoint(new Point2D(382.368, 283.622));
		jobNoteInput.addPoint(new Point2D(381.745, 285.443));
		jobNoteInput.addPoint(new Point2D(381.0, 287.217));
		jobNoteInput.addPoint(new Point2D(380.158, 288.949));
		jobNoteInput.addPoint(new Point2D(379.244, 290.643));
		jobNoteInput.addPoint(new Point2D(378.275, 292.306));
		jobNoteInput.addPoint(new Point2D(377.267, 293.945));
		jobNoteInput.addPoint(new Point2D(376.235, 295.57));
		jobNoteInput.addPoint(new Point2D(375.19, 297.187));
		jobNoteInput.addPoint(new Point2D(374.145, 298.804));
		jobNoteInput.addPoint(new Point2D(373.112, 300.429));
		jobNoteInput.addPoint(new Point2D(372.104, 302.069));
		jobNoteInput.addPoint(new Point2D(371.134, 303.733));
		jobNoteInput.addPoint(new Point2D(370.22, 305.427));
		jobNoteInput.addPoint(new Point2D(369.379, 307.158));
		jobNoteInput.addPoint(new Point2D(368.634, 308.932));
		jobNoteInput.addPoint(new Point2D(368.01, 310.753));
		jobNoteInput.addPoint(new Point2D(367.537, 312.62));
		jobNoteInput.addPoint(new Point2D(367.247, 314.521));
		jobNoteInput.addPoint(new Point2D(367.166, 316.444));
		jobNoteInput.addPoint(new Point2D(367.312, 318.414));
		jobNoteInput.addPoint(new Point2D(367.683, 320.354));
		jobNoteInput.addPoint(new Point2D(368.262, 322.243));
		jobNoteInput.addPoint(new Point2D(369.021, 324.067));
		jobNoteInput.addPoint(new Point2D(369.925, 325.825));
		jobNoteInput.addPoint(new Point2D(370.94, 327.521));
		jobNoteInput.addPoint(new Point2D(372.035, 329.166));
		jobNoteInput.addPoint(new Point2D(373.184, 330.774));
		jobNoteInput.addPoint(new Point2D(374.364, 332.36));
		jobNoteInput.addPoint(new Point2D(375.552, 333.939));
		jobNoteInput.addPoint(new Point2D(376.731, 335.527));
		jobNoteInput.addPoint(new Point2D(377.877, 337.136));
		jobNoteInput.addPoint(new Point2D(378.973, 338.781));
		jobNoteInput.addPoint(new Point2D(379.994, 340.474));
		jobNoteInput.addPoint(new Point2D(380.915, 342.222));
		jobNoteInput.addPoint(new Point2D(381.711, 344.031));
		jobNoteInput.addPoint(new Point2D(382.357, 345.898));
		jobNoteInput.addPoint(new Point2D(382.831, 347.817));
		jobNoteInput.addPoint(new Point2D(383.117, 349.772));
		// (383.212, 351.746) ends the right edge; the last quarter circle, centred near (351.746,
		// 351.746), brings the path back to the start at the top.
		jobNoteInput.addPoint(new Point2D(383.212, 351.746));
		jobNoteInput.addPoint(new Point2D(383.151, 353.723));
		jobNoteInput.addPoint(new Point2D(382.967, 355.691));
		jobNoteInput.addPoint(new Point2D(382.661, 357.643));
		jobNoteInput.addPoint(new Point2D(382.231, 359.573));
		jobNoteInput.addPoint(new Point2D(381.68, 361.472));
		jobNoteInput.addPoint(new Point2D(381.01, 363.333));
		jobNoteInput.addPoint(new Point2D(380.224, 365.147));
		jobNoteInput.addPoint(new Point2D(379.325, 366.908));
		jobNoteInput.addPoint(new Point2D(378.317, 368.609));
		jobNoteInput.addPoint(new Point2D(377.204, 370.243));
		jobNoteInput.addPoint(new Point2D(375.991, 371.805));
		jobNoteInput.addPoint(new Point2D(374.683, 373.287));
		jobNoteInput.addPoint(new Point2D(373.285, 374.685));
		jobNoteInput.addPoint(new Point2D(371.802, 375.993));
		jobNoteInput.addPoint(new Point2D(370.241, 377.205));
		jobNoteInput.addPoint(new Point2D(368.607, 378.318));
		jobNoteInput.addPoint(new Point2D(366.907, 379.325));
		jobNoteInput.addPoint(new Point2D(365.146, 380.225));
		jobNoteInput.addPoint(new Point2D(363.332, 381.011));
		jobNoteInput.addPoint(new Point2D(361.472, 381.681));
		jobNoteInput.addPoint(new Point2D(359.573, 382.231));
		jobNoteInput.addPoint(new Point2D(357.643, 382.661));
		jobNoteInput.addPoint(new Point2D(355.689, 382.968));
		jobNoteInput.addPoint(new Point2D(353.72, 383.151));
		// The final two vertices repeat the start coordinates exactly, closing the outline;
		// together with the doubled first vertex, the list begins and ends with a repeated point.
		jobNoteInput.addPoint(new Point2D(351.746, 383.212));
		jobNoteInput.addPoint(new Point2D(351.746, 383.212));

		// The outline is closed only through these repeated coordinates; this method calls nothing
		// on the curve except addPoint.
		return jobNoteInput;

	}

	/**
	 * Circle of radius 20 around the origin.
	 */
	public static Curve2D getCircle20() {

		// The circle has 360 vertices spaced one degree apart. They are listed clockwise from the
		// top, (0, 20), through (20, 0), (0, -20) and (-20, 0). Every coordinate is rounded to two
		// decimals.
		Curve2D jobNoteInput = new Curve2D();
		// (0, 20) is the first vertex, at angle 0 measured clockwise from the positive y axis.
		jobNoteInput.addPoint(new Point2D(0.0, 20.0));
		// Each step advances one degree: x = 20·sin(1°) ≈ 0.349, rounded to 0.35, and y =
		// 20·cos(1°) ≈ 19.997, rounded to 20.0. Because of the rounding, radii are off by up to
		// about 0.01; for example, this vertex lies 20.003 from the origin.
		jobNoteInput.addPoint(new Point2D(0.35, 20.0));
		jobNoteInput.addPoint(new Point2D(0.7, 19.99));
		jobNoteInput.addPoint(new Point2D(1.05, 19.97));
		jobNoteInput.addPoint(new Point2D(1.4, 19.95));
		jobNoteInput.addPoint(new Point2D(1.74, 19.92));
		jobNoteInput.addPoint(new Point2D(2.09, 19.89));
		jobNoteInput.addPoint(new Point2D(2.44, 19.85));
		jobNoteInput.addPoint(new Point2D(2.78, 19.81));
		jobNoteInput.addPoint(new Point2D(3.13, 19.75));
		jobNoteInput.addPoint(new Point2D(3.47, 19.7));
		jobNoteInput.addPoint(new Point2D(3.82, 19.63));
		jobNoteInput.addPoint(new Point2D(4.16, 19.56));
		jobNoteInput.addPoint(new Point2D(4.5, 19.49));
		jobNoteInput.addPoint(new Point2D(4.84, 19.41));
		jobNoteInput.addPoint(new Point2D(5.18, 19.32));
		jobNoteInput.addPoint(new Point2D(5.51, 19.23));
		jobNoteInput.addPoint(new Point2D(5.85, 19.13));
		jobNoteInput.addPoint(new Point2D(6.18, 19.02));
		jobNoteInput.addPoint(new Point2D(6.51, 18.91));
		jobNoteInput.addPoint(new Point2D(6.84, 18.79));
		jobNoteInput.addPoint(new Point2D(7.17, 18.67));
		jobNoteInput.addPoint(new Point2D(7.49, 18.54));
		jobNoteInput.addPoint(new Point2D(7.81, 18.41));
		jobNoteInput.addPoint(new Point2D(8.13, 18.27));
		jobNoteInput.addPoint(new Point2D(8.45, 18.13));
		jobNoteInput.addPoint(new Point2D(8.77, 17.98));
		jobNoteInput.addPoint(new Point2D(9.08, 17.82));
		jobNoteInput.addPoint(new Point2D(9.39, 17.66));
		jobNoteInput.addPoint(new Point2D(9.7, 17.49));
		// (10.0, 17.32) marks 30 degrees: 20·sin 30° = 10 and 20·cos 30° ≈ 17.32.
		jobNoteInput.addPoint(new Point2D(10.0, 17.32));
		jobNoteInput.addPoint(new Point2D(10.3, 17.14));
		jobNoteInput.addPoint(new Point2D(10.6, 16.96));
		jobNoteInput.addPoint(new Point2D(10.89, 16.77));
		jobNoteInput.addPoint(new Point2D(11.18, 16.58));
		jobNoteInput.addPoint(new Point2D(11.47, 16.38));
		jobNoteInput.addPoint(new Point2D(11.76, 16.18));
		jobNoteInput.addPoint(new Point2D(12.04, 15.97));
		jobNoteInput.addPoint(new Point2D(12.31, 15.76));
		jobNoteInput.addPoint(new Point2D(12.59, 15.54));
		jobNoteInput.addPoint(new Point2D(12.86, 15.32));
		jobNoteInput.addPoint(new Point2D(13.12, 15.09));
		jobNoteInput.addPoint(new Point2D(13.38, 14.86));
		jobNoteInput.addPoint(new Point2D(13.64, 14.63));
		jobNoteInput.addPoint(new Point2D(13.89, 14.39));
		// (14.14, 14.14) is the 45-degree point, where x equals y; 2 × 14.14² ≈ 399.9, so its
		// radius is about 19.998.
		jobNoteInput.addPoint(new Point2D(14.14, 14.14));
		jobNoteInput.addPoint(new Point2D(14.39, 13.89));
		jobNoteInput.addPoint(new Point2D(14.63, 13.64));
		jobNoteInput.addPoint(new Point2D(14.86, 13.38));
		jobNoteInput.addPoint(new Point2D(15.09, 13.12));
		jobNoteInput.addPoint(new Point2D(15.32, 12.86));
		jobNoteInput.addPoint(new Point2D(15.54, 12.59));
		jobNoteInput.addPoint(new Point2D(15.76, 12.31));
		jobNoteInput.addPoint(new Point2D(15.97, 12.04));
		jobNoteInput.addPoint(new Point2D(16.18, 11.76));
		jobNoteInput.addPoint(new Point2D(16.38, 11.47));
		jobNoteInput.addPoint(new Point2D(16.58, 11.18));
		jobNoteInput.addPoint(new Point2D(16.77, 10.89));
		jobNoteInput.addPoint(new Point2D(16.96, 10.6));
		jobNoteInput.addPoint(new Point2D(17.14, 10.3));
		jobNoteInput.addPoint(new Point2D(17.32, 10.0));
		jobNoteInput.addPoint(new Point2D(17.49, 9.7));
		jobNoteInput.addPoint(new Point2D(17.66, 9.39));
		jobNoteInput.addPoint(new Point2D(17.82, 9.08));
		jobNoteInput.addPoint(new Point2D(17.98, 8.77));
		jobNoteInput.addPoint(new Point2D(18.13, 8.45));
		jobNoteInput.addPoint(new Point2D(18.27, 8.13));
		jobNoteInput.addPoint(new Point2D(18.41, 7.81));
		jobNoteInput.addPoint(new Point2D(18.54, 7.49));
		jobNoteInput.addPoint(new Point2D(18.67, 7.17));
		jobNoteInput.addPoint(new Point2D(18.79, 6.84));
		jobNoteInput.addPoint(new Point2D(18.91, 6.51));
		jobNoteInput.addPoint(new Point2D(19.02, 6.18));
		jobNoteInput.addPoint(new Point2D(19.13, 5.85));
		jobNoteInput.addPoint(new Point2D(19.23, 5.51));
		jobNoteInput.addPoint(new Point2D(19.32, 5.18));
		jobNoteInput.addPoint(new Point2D(19.41, 4.84));
		jobNoteInput.addPoint(new Point2D(19.49, 4.5));
		jobNoteInput.addPoint(new Point2D(19.56, 4.16));
		jobNoteInput.addPoint(new Point2D(19.63, 3.82));
		jobNoteInput.addPoint(new Point2D(19.7, 3.47));
		jobNoteInput.addPoint(new Point2D(19.75, 3.13));
		jobNoteInput.addPoint(new Point2D(19.81, 2.78));
		jobNoteInput.addPoint(new Point2D(19.85, 2.44));
		jobNoteInput.addPoint(new Point2D(19.89, 2.09));
		jobNoteInput.addPoint(new Point2D(19.92, 1.74));
		jobNoteInput.addPoint(new Point2D(19.95, 1.4));
		jobNoteInput.addPoint(new Point2D(19.97, 1.05));
		jobNoteInput.addPoint(new Point2D(19.99, 0.7));
		jobNoteInput.addPoint(new Point2D(20.0, 0.35));
		// (20, 0) is vertex 91, a quarter turn from the start; the next quadrant repeats the same
		// values with y negated, in reverse order.
		jobNoteInput.addPoint(new Point2D(20.0, 0.0));
		jobNoteInput.addPoint(new Point2D(20.0, -0.35));
		jobNoteInput.addPoint(new Point2D(19.99, -0.7));
		jobNoteInput.addPoint(new Point2D(19.97, -1.05));
		jobNoteInput.addPoint(new Point2D(19.95, -1.4));
		jobNoteInput.addPoint(new Point2D(19.92, -1.74));
		jobNoteInput.addPoint(new Point2D(19.89, -2.09));
		jobNoteInput.addPoint(new Point2D(19.85, -2.44));
		jobNoteInput.addPoint(new Point2D(19.81, -2.78));
		jobNoteInput.addPoint(new Point2D(19.75, -3.13));
		jobNoteInput.addPoint(new Point2D(19.7, -3.47));
		jobNoteInput.addPoint(new Point2D(19.63, -3.82));
		jobNoteInput.addPoint(new Point2D(19.56, -4.16));
		jobNoteInput.addPoint(new Point2D(19.49, -4.5));
		jobNoteInput.addPoint(new Point2D(19.41, -4.84));
		jobNoteInput.addPoint(new Point2D(19.32, -5.18));
		jobNoteInput.addPoint(new Point2D(19.23, -5.51));
		jobNoteInput.addPoint(new Point2D(19.13, -5.85));
		jobNoteInput.addPoint(new Point2D(19.02, -6.18));
		jobNoteInput.addPoint(new Point2D(18.91, -6.51));
		jobNoteInput.addPoint(new Point2D(18.79, -6.84));
		jobNoteInput.addPoint(new Point2D(18.67, -7.17));
		jobNoteInput.addPoint(new Point2D(18.54, -7.49));
		jobNoteInput.addPoint(new Point2D(18.41, -7.81));
		jobNoteInput.addPoint(new Point2D(18.27, -8.13));
		jobNoteInput.addPoint(new Point2D(18.13, -8.45));
		jobNoteInput.addPoint(new Point2D(17.98, -8.77));
		jobNoteInput.addPoint(new Point2D(17.82, -9.08));
		jobNoteInput.addPoint(new Point2D(17.66, -9.39));
		jobNoteInput.addPoint(new Point2D(17.49, -9.7));
		jobNoteInput.addPoint(new Point2D(17.32, -10.0));
		jobNoteInput.addPoint(new Point2D(17.14, -10.3));
		jobNoteInput.addPoint(new Point2D(16.96, -10.6));
		jobNoteInput.addPoint(new Point2D(16.77, -10.89));
		jobNoteInput.addPoint(new Point2D(16.58, -11.18));
		jobNoteInput.addPoint(new Point2D(16.38, -11.47));
		jobNoteInput.addPoint(new Point2D(16.18, -11.76));
		jobNoteInput.addPoint(new Point2D(15.97, -12.04));
		jobNoteInput.addPoint(new Point2D(15.76, -12.31));
		jobNoteInput.addPoint(new Point2D(15.54, -12.59));
		jobNoteInput.addPoint(new Point2D(15.32, -12.86));
		jobNoteInput.addPoint(new Point2D(15.09, -13.12));
		jobNoteInput.addPoint(new Point2D(14.86, -13.38));
		jobNoteInput.addPoint(new Point2D(14.63, -13.64));
		jobNoteInput.addPoint(new Point2D(14.39, -13.89));
		jobNoteInput.addPoint(new Point2D(14.14, -14.14));
		jobNoteInput.addPoint(new Point2D(13.89, -14.39));
		jobNoteInput.addPoint(new Point2D(13.64, -14.63));
		jobNoteInput.addPoint(new Point2D(13.38, -14.86));
		jobNoteInput.addPoint(new Point2D(13.12, -15.09));
		jobNoteInput.addPoint(new Point2D(12.86, -15.32));
		jobNoteInput.addPoint(new Point2D(12.59, -15.54));
		jobNoteInput.addPoint(new Point2D(12.31, -15.76));
		jobNoteInput.addPoint(new Point2D(12.04, -15.97));
		jobNoteInput.addPoint(new Point2D(11.76, -16.18));
		jobNoteInput.addPoint(new Point2D(11.47, -16.38));
		jobNoteInput.addPoint(new Point2D(11.18, -16.58));
		jobNoteInput.addPoint(new Point2D(10.89, -16.77));
		jobNoteInput.addPoint(new Point2D(10.6, -16.96));
		jobNoteInput.addPoint(new Point2D(10.3, -17.14));
		jobNoteInput.addPoint(new Point2D(10.0, -17.32));
		jobNoteInput.addPoint(new Point2D(9.7, -17.49));
		jobNoteInput.addPoint(new Point2D(9.39, -17.66));
		jobNoteInput.addPoint(new Point2D(9.08, -17.82));
		jobNoteInput.addPoint(new Point2D(8.77, -17.98));
		jobNoteInput.addPoint(new Point2D(8.45, -18.13));
		jobNoteInput.addPoint(new Point2D(8.13, -18.27));
		jobNoteInput.addPoint(new Point2D(7.81, -18.41));
		jobNoteInput.addPoint(new Point2D(7.49, -18.54));
		jobNoteInput.addPoint(new Point2D(7.17, -18.67));
		jobNoteInput.addPoint(new Point2D(6.84, -18.79));
		jobNoteInput.addPoint(new Point2D(6.51, -18.91));
		jobNoteInput.addPoint(new Point2D(6.18, -19.02));
		jobNoteInput.addPoint(new Point2D(5.85, -19.13));
		jobNoteInput.addPoint(new Point2D(5.51, -19.23));
		jobNoteInput.addPoint(new Point2D(5.18, -19.32));
		jobNoteInput.addPoint(new Point2D(4.84, -19.41));
		jobNoteInput.addPoint(new Point2D(4.5, -19.49));
		jobNoteInput.addPoint(new Point2D(4.16, -19.56));
		jobNoteInput.addPoint(new Point2D(3.82, -19.63));
		jobNoteInput.addPoint(new Point2D(3.47, -19.7));
		jobNoteInput.addPoint(new Point2D(3.13, -19.75));
		jobNoteInput.addPoint(new Point2D(2.78, -19.81));
		jobNoteInput.addPoint(new Point2D(2.44, -19.85));
		jobNoteInput.addPoint(new Point2D(2.09, -19.89));
		jobNoteInput.addPoint(new Point2D(1.74, -19.92));
		jobNoteInput.addPoint(new Point2D(1.4, -19.95));
		jobNoteInput.addPoint(new Point2D(1.05, -19.97));
		jobNoteInput.addPoint(new Point2D(0.7, -19.99));
		jobNoteInput.addPoint(new Point2D(0.35, -20.0));
		// (0, -20) is the bottom, 180 vertices from the start; the left half that follows repeats
		// the right half with x negated.
		jobNoteInput.addPoint(new Point2D(0.0, -20.0));
		jobNoteInput.addPoint(new Point2D(-0.35, -20.0));
		jobNoteInput.addPoint(new Point2D(-0.7, -19.99));
		jobNoteInput.addPoint(new Point2D(-1.05, -19.97));
		jobNoteInput.addPoint(new Point2D(-1.4, -19.95));
		jobNoteInput.addPoint(new Point2D(-1.74, -19.92));
		jobNoteInput.addPoint(new Point2D(-2.09, -19.89));
		jobNoteInput.addPoint(new Point2D(-2.44, -19.85));
		jobNoteInput.addPoint(new Point2D(-2.78, -19.81));
		jobNoteInput.addPoint(new Point2D(-3.13, -19.75));
		jobNoteInput.addPoint(new Point2D(-3.47, -19.7));
		jobNoteInput.addPoint(new Point2D(-3.82, -19.63));
		jobNoteInput.addPoint(new Point2D(-4.16, -19.56));
		jobNoteInput.addPoint(new Point2D(-4.5, -19.49));
		jobNoteInput.addPoint(new Point2D(-4.84, -19.41));
		jobNoteInput.addPoint(new Point2D(-5.18, -19.32));
		jobNoteInput.addPoint(new Point2D(-5.51, -19.23));
		jobNoteInput.addPoint(new Point2D(-5.85, -19.13));
		jobNoteInput.addPoint(new Point2D(-6.18, -19.02));
		jobNoteInput.addPoint(new Point2D(-6.51, -18.91));
		jobNoteInput.addPoint(new Point2D(-6.84, -18.79));
		jobNoteInput.addPoint(new Point2D(-7.17, -18.67));
		jobNoteInput.addPoint(new Point2D(-7.49, -18.54));
		jobNoteInput.addPoint(new Point2D(-7.81, -18.41));
		jobNoteInput.addPoint(new Point2D(-8.13, -18.27));
		jobNoteInput.addPoint(new Point2D(-8.45, -18.13));
		jobNoteInput.addPoint(new Point2D(-8.77, -17.98));
		jobNoteInput.addPoint(new Point2D(-9.08, -17.82));
		jobNoteInput.addPoint(new Point2D(-9.39, -17.66));
		jobNoteInput.addPoint(new Point2D(-9.7, -17.49));
		jobNoteInput.addPoint(new Point2D(-10.0, -17.32));
		jobNoteInput.addPoint(new Point2D(-10.3, -17.14));
		jobNoteInput.addPoint(new Point2D(-10.6, -16.96));
		jobNoteInput.addPoint(new Point2D(-10.89, -16.77));
		jobNoteInput.addPoint(new Point2D(-11.18, -16.58));
		jobNoteInput.addPoint(new Point2D(-11.47, -16.38));
		jobNoteInput.addPoint(new Point2D(-11.76, -16.18));
		jobNoteInput.addPoint(new Point2D(-12.04, -15.97));
		jobNoteInput.addPoint(new Point2D(-12.31, -15.76));
		jobNoteInput.addPoint(new Point2D(-12.59, -15.54));
		jobNoteInput.addPoint(new Point2D(-12.86, -15.32));
		jobNoteInput.addPoint(new Point2D(-13.12, -15.09));
		jobNoteInput.addPoint(new Point2D(-13.38, -14.86));
		jobNoteInput.addPoint(new Point2D(-13.64, -14.63));
		jobNoteInput.addPoint(new Point2D(-13.89, -14.39));
		jobNoteInput.addPoint(new Point2D(-14.14, -14.14));
		jobNoteInput.addPoint(new Point2D(-14.39, -13.89));
		jobNoteInput.addPoint(new Point2D(-14.63, -13.64));
		jobNoteInput.addPoint(new Point2D(-14.86, -13.38));
		jobNoteInput.addPoint(new Point2D(-15.09, -13.12));
		jobNoteInput.addPoint(new Point2D(-15.32, -12.86));
		jobNoteInput.addPoint(new Point2D(-15.54, -12.59));
		jobNoteInput.addPoint(new Point2D(-15.76, -12.31));
		jobNoteInput.addPoint(new Point2D(-15.97, -12.04));
		jobNoteInput.addPoint(new Point2D(-16.18, -11.76));
		jobNoteInput.addPoint(new Point2D(-16.38, -11.47));
		jobNoteInput.addPoint(new Point2D(-16.58, -11.18));
		jobNoteInput.addPoint(new Point2D(-16.77, -10.89));
		jobNoteInput.addPoint(new Point2D(-16.96, -10.6));
		jobNoteInput.addPoint(new Point2D(-17.14, -10.3));
		jobNoteInput.addPoint(new Point2D(-17.32, -10.0));
		jobNoteInput.addPoint(new Point2D(-17.49, -9.7));
		jobNoteInput.addPoint(new Point2D(-17.66, -9.39));
		jobNoteInput.addPoint(new Point2D(-17.82, -9.08));
		jobNoteInput.addPoint(new Point2D(-17.98, -8.77));
		jobNoteInput.addPoint(new Point2D(-18.13, -8.45));
		jobNoteInput.addPoint(new Point2D(-18.27, -8.13));
		jobNoteInput.addPoint(new Point2D(-18.41, -7.81));
		jobNoteInput.addPoint(new Point2D(-18.54, -7.49));
		jobNoteInput.addPoint(new Point2D(-18.67, -7.17));
		jobNoteInput.addPoint(new Point2D(-18.79, -6.84));
		jobNoteInput.addPoint(new Point2D(-18.91, -6.51));
		jobNoteInput.addPoint(new Point2D(-19.02, -6.18));
		jobNoteInput.addPoint(new Point2D(-19.13, -5.85));
		jobNoteInput.addPoint(new Point2D(-19.23, -5.51));
		jobNoteInput.addPoint(new Point2D(-19.32, -5.18));
		jobNoteInput.addPoint(new Point2D(-19.41, -4.84));
		jobNoteInput.addPoint(new Point2D(-19.49, -4.5));
		jobNoteInput.addPoint(new Point2D(-19.56, -4.16));
		jobNoteInput.addPoint(new Point2D(-19.63, -3.82));
		jobNoteInput.addPoint(new Point2D(-19.7, -3.47));
		jobNoteInput.addPoint(new Point2D(-19.75, -3.13));
		jobNoteInput.addPoint(new Point2D(-19.81, -2.78));
		jobNoteInput.addPoint(new Point2D(-19.85, -2.44));
		jobNoteInput.addPoint(new Point2D(-19.89, -2.09));
		jobNoteInput.addPoint(new Point2D(-19.92, -1.74));
		jobNoteInput.addPoint(new Point2D(-19.95, -1.4));
		jobNoteInput.addPoint(new Point2D(-19.97, -1.05));
		jobNoteInput.addPoint(new Point2D(-19.99, -0.7));
		jobNoteInput.addPoint(new Point2D(-20.0, -0.35));
		// (-20, 0) is the leftmost vertex, at 270 degrees.
		jobNoteInput.addPoint(new Point2D(-20.0, 0.0));
		jobNoteInput.addPoint(new Point2D(-20.0, 0.35));
		jobNoteInput.addPoint(new Point2D(-19.99, 0.7));
		jobNoteInput.addPoint(new Point2D(-19.97, 1.05));
		jobNoteInput.addPoint(new Point2D(-19.95, 1.4));
		jobNoteInput.addPoint(new Point2D(-19.92, 1.74));
		jobNoteInput.addPoint(new Point2D(-19.89, 2.09));
		jobNoteInput.addPoint(new Point2D(-19.85, 2.44));
		jobNoteInput.addPoint(new Point2D(-19.81, 2.78));
		jobNoteInput.addPoint(new Point2D(-19.75, 3.13));
		jobNoteInput.addPoint(new Point2D(-19.7, 3.47));
		jobNoteInput.addPoint(new Point2D(-19.63, 3.82));
		jobNoteInput.addPoint(new Point2D(-19.56, 4.16));
		jobNoteInput.addPoint(new Point2D(-19.49, 4.5));
		jobNoteInput.addPoint(new Point2D(-19.41, 4.84));
		jobNoteInput.addPoint(new Point2D(-19.32, 5.18));
		jobNoteInput.addPoint(new Point2D(-19.23, 5.51));
		jobNoteInput.addPoint(new Point2D(-19.13, 5.85));
		jobNoteInput.addPoint(new Point2D(-19.02, 6.18));
		jobNoteInput.addPoint(new Point2D(-18.91, 6.51));
		jobNoteInput.addPoint(new Point2D(-18.79, 6.84));
		jobNoteInput.addPoint(new Point2D(-18.67, 7.17));
		jobNoteInput.addPoint(new Point2D(-18.54, 7.49));
		jobNoteInput.addPoint(new Point2D(-18.41, 7.81));
		jobNoteInput.addPoint(new Point2D(-18.27, 8.13));
		jobNoteInput.addPoint(new Point2D(-18.13, 8.45));
		jobNoteInput.addPoint(new Point2D(-17.98, 8.77));
		jobNoteInput.addPoint(new Point2D(-17.82, 9.08));
		jobNoteInput.addPoint(new Point2D(-17.66, 9.39));
		jobNoteInput.addPoint(new Point2D(-17.49, 9.7));
		jobNoteInput.addPoint(new Point2D(-17.32, 10.0));
		jobNoteInput.addPoint(new Point2D(-17.14, 10.3));
		jobNoteInput.addPoint(new Point2D(-16.96, 10.6));
		jobNoteInput.addPoint(new Point2D(-16.77, 10.89));
		jobNoteInput.addPoint(new Point2D(-16.58, 11.18));
		jobNoteInput.addPoint(new Point2D(-16.38, 11.47));
		jobNoteInput.addPoint(new Point2D(-16.18, 11.76));
		jobNoteInput.addPoint(new Point2D(-15.97, 12.04));
		jobNoteInput.addPoint(new Point2D(-15.76, 12.31));
		jobNoteInput.addPoint(new Point2D(-15.54, 12.59));
		jobNoteInput.addPoint(new Point2D(-15.32, 12.86));
		jobNoteInput.addPoint(new Point2D(-15.09, 13.12));
		jobNoteInput.addPoint(new Point2D(-14.86, 13.38));
		jobNoteInput.addPoint(new Point2D(-14.63, 13.64));
		jobNoteInput.addPoint(new Point2D(-14.39, 13.89));
		jobNoteInput.addPoint(new Point2D(-14.14, 14.14));
		jobNoteInput.addPoint(new Point2D(-13.89, 14.39));
		jobNoteInput.addPoint(new Point2D(-13.64, 14.63));
		jobNoteInput.addPoint(new Point2D(-13.38, 14.86));
		jobNoteInput.addPoint(new Point2D(-13.12, 15.09));
		jobNoteInput.addPoint(new Point2D(-12.86, 15.32));
		jobNoteInput.addPoint(new Point2D(-12.59, 15.54));
		jobNoteInput.addPoint(new Point2D(-12.31, 15.76));
		jobNoteInput.addPoint(new Point2D(-12.04, 15.97));
		jobNoteInput.addPoint(new Point2D(-11.76, 16.18));
		jobNoteInput.addPoint(new Point2D(-11.47, 16.38));
		jobNoteInput.addPoint(new Point2D(-11.18, 16.58));
		jobNoteInput.addPoint(new Point2D(-10.89, 16.77));
		jobNoteInput.addPoint(new Point2D(-10.6, 16.96));
		jobNoteInput.addPoint(new Point2D(-10.3, 17.14));
		jobNoteInput.addPoint(new Point2D(-10.0, 17.32));
		jobNoteInput.addPoint(new Point2D(-9.7, 17.49));
		jobNoteInput.addPoint(new Point2D(-9.39, 17.66));
		jobNoteInput.addPoint(new Point2D(-9.08, 17.82));
		jobNoteInput.addPoint(new Point2D(-8.77, 17.98));
		jobNoteInput.addPoint(new Point2D(-8.45, 18.13));
		jobNoteInput.addPoint(new Point2D(-8.13, 18.27));
		jobNoteInput.addPoint(new Point2D(-7.81, 18.41));
		jobNoteInput.addPoint(new Point2D(-7.49, 18.54));
		jobNoteInput.addPoint(new Point2D(-7.17, 18.67));
		jobNoteInput.addPoint(new Point2D(-6.84, 18.79));
		jobNoteInput.addPoint(new Point2D(-6.51, 18.91));
		jobNoteInput.addPoint(new Point2D(-6.18, 19.02));
		jobNoteInput.addPoint(new Point2D(-5.85, 19.13));
		jobNoteInput.addPoint(new Point2D(-5.51, 19.23));
		jobNoteInput.addPoint(new Point2D(-5.18, 19.32));
		jobNoteInput.addPoint(new Point2D(-4.84, 19.41));
		jobNoteInput.addPoint(new Point2D(-4.5, 19.49));
		jobNoteInput.addPoint(new Point2D(-4.16, 19.56));
		jobNoteInput.addPoint(new Point2D(-3.82, 19.63));
		jobNoteInput.addPoint(new Point2D(-3.47, 19.7));
		jobNoteInput.addPoint(new Point2D(-3.13, 19.75));
		jobNoteInput.addPoint(new Point2D(-2.78, 19.81));
		jobNoteInput.addPoint(new Point2D(-2.44, 19.85));
		jobNoteInput.addPoint(new Point2D(-2.09, 19.89));
		jobNoteInput.addPoint(new Point2D(-1.74, 19.92));
		jobNoteInput.addPoint(new Point2D(-1.4, 19.95));
		jobNoteInput.addPoint(new Point2D(-1.05, 19.97));
		jobNoteInput.addPoint(new Point2D(-0.7, 19.99));
		// (-0.35, 20.0) is the last vertex, at 359 degrees. The list stops without repeating (0,
		// 20), so the final one-degree gap of about 0.35 is bridged only if the curve is treated
		// as closed.
		jobNoteInput.addPoint(new Point2D(-0.35, 20.0));

		return jobNoteInput;
    }

	/**
	 * Closed contour with rounded ends.
	 */
	public static Curve2D getAndrewCurve() {

		// The listed vertices trace a thin closed strip, spanning x from 33.457 to 216.223 and y
		// from 14.937 to 32.268. The strip is about 6.16 wide and made of two horizontal runs,
		// offset by a joggle between x ≈ 149.6 and x ≈ 162.2. Each end has a near-circular cap of
		// radius about 5.6.
		Curve2D jobNoteInput = new Curve2D();

		// The start vertex (162.234, 29.759) lies on the upper boundary of the right run; the path
		// first heads in the +x direction along y = 29.759.
		jobNoteInput.addPoint(new Point2D(162.234, 29.759));
		jobNoteInput.addPoint(new Point2D(167.636, 29.759));
		// The straight run along y = 29.759 is split at x = 167.636 and x = 204.033 with no change
		// in direction, so these vertices add no shape, only shorter segments.
		jobNoteInput.addPoint(new Point2D(204.033, 29.759));
		jobNoteInput.addPoint(new Point2D(204.545, 29.759));
		// (204.545, 29.759), (204.545, 29.761) and (204.562, 29.759) form a tiny zig-zag whose two
		// segments are 0.002 and about 0.017 long.
		jobNoteInput.addPoint(new Point2D(204.545, 29.761));
		jobNoteInput.addPoint(new Point2D(204.562, 29.759));
		// From here the path bends upward into the right cap; vertex spacing drops to a few
		// tenths, then to about a tenth near the top.
		jobNoteInput.addPoint(new Point2D(204.979, 29.796));
		jobNoteInput.addPoint(new Point2D(205.385, 29.899));
		jobNoteInput.addPoint(new Point2D(205.768, 30.065));
		jobNoteInput.addPoint(new Point2D(206.119, 30.291));
		jobNoteInput.addPoint(new Point2D(206.427, 30.569));
		jobNoteInput.addPoint(new Point2D(206.803, 30.913));
		jobNoteInput.addPoint(new Point2D(206.894, 30.989));
		jobNoteInput.addPoint(new Point2D(207.042, 31.104));
		jobNoteInput.addPoint(new Point2D(207.14, 31.177));
		jobNoteInput.addPoint(new Point2D(207.289, 31.281));
		jobNoteInput.addPoint(new Point2D(207.404, 31.356));
		jobNoteInput.addPoint(new Point2D(207.552, 31.449));
		jobNoteInput.addPoint(new Point2D(207.662, 31.512));
		jobNoteInput.addPoint(new Point2D(207.939, 31.659));
		jobNoteInput.addPoint(new Point2D(208.081, 31.729));
		jobNoteInput.addPoint(new Point2D(208.222, 31.791));
		jobNoteInput.addPoint(new Point2D(208.377, 31.855));
		jobNoteInput.addPoint(new Point2D(208.511, 31.907));
		jobNoteInput.addPoint(new Point2D(208.695, 31.971));
		jobNoteInput.addPoint(new Point2D(208.811, 32.009));
		// Two identical consecutive vertices, (209.107, 32.093), give a zero-length segment; a
		// direction computed from this pair is undefined.
		jobNoteInput.addPoint(new Point2D(209.107, 32.093));
		jobNoteInput.addPoint(new Point2D(209.107, 32.093));
		jobNoteInput.addPoint(new Point2D(209.178, 32.109));
		jobNoteInput.addPoint(new Point2D(209.425, 32.163));
		jobNoteInput.addPoint(new Point2D(209.534, 32.182));
		jobNoteInput.addPoint(new Point2D(209.748, 32.215));
		jobNoteInput.addPoint(new Point2D(209.864, 32.229));
		jobNoteInput.addPoint(new Point2D(210.095, 32.251));
		jobNoteInput.addPoint(new Point2D(210.189, 32.258));
		// (210.52, 32.268) is the top of the right cap; the bottom is at (210.52, 21.093), so the
		// cap is 11.175 tall, a radius of 5.5875 about y = 26.6805.
		jobNoteInput.addPoint(new Point2D(210.52, 32.268));
		jobNoteInput.addPoint(new Point2D(210.812, 32.261));
		jobNoteInput.addPoint(new Point2D(211.103, 32.239));
		jobNoteInput.addPoint(new Point2D(211.387, 32.204));
		jobNoteInput.addPoint(new Point2D(211.669, 32.155));
		jobNoteInput.addPoint(new Point2D(211.944, 32.092));
		jobNoteInput.addPoint(new Point2D(212.216, 32.017));
		jobNoteInput.addPoint(new Point2D(212.48, 31.929));
		jobNoteInput.addPoint(new Point2D(212.74, 31.829));
		jobNoteInput.addPoint(new Point2D(212.992, 31.717));
		jobNoteInput.addPoint(new Point2D(213.238, 31.594));
		jobNoteInput.addPoint(new Point2D(213.477, 31.459));
		jobNoteInput.addPoint(new Point2D(213.709, 31.314));
		jobNoteInput.addPoint(new Point2D(213.932, 31.158));
		jobNoteInput.addPoint(new Point2D(214.148, 30.992));
		jobNoteInput.addPoint(new Point2D(214.355, 30.817));
		jobNoteInput.addPoint(new Point2D(214.553, 30.632));
		jobNoteInput.addPoint(new Point2D(214.742, 30.438));
		jobNoteInput.addPoint(new Point2D(214.921, 30.235));
		jobNoteInput.addPoint(new Point2D(215.09, 30.023));
		jobNoteInput.addPoint(new Point2D(215.249, 29.804));
		jobNoteInput.addPoint(new Point2D(215.398, 29.578));
		jobNoteInput.addPoint(new Point2D(215.535, 29.344));
		jobNoteInput.addPoint(new Point2D(215.661, 29.103));
		jobNoteInput.addPoint(new Point2D(215.775, 28.856));
		jobNoteInput.addPoint(new Point2D(215.878, 28.601));
		jobNoteInput.addPoint(new Point2D(215.967, 28.342));
		jobNoteInput.addPoint(new Point2D(216.044, 28.076));
		jobNoteInput.addPoint(new Point2D(216.108, 27.807));
		jobNoteInput.addPoint(new Point2D(216.158, 27.531));
		jobNoteInput.addPoint(new Point2D(216.194, 27.252));
		jobNoteInput.addPoint(new Point2D(216.216, 26.967));
		// (216.223, 26.681) is the rightmost point of the curve, 5.703 from x = 210.52, so the
		// right cap is slightly wider than it is tall.
		jobNoteInput.addPoint(new Point2D(216.223, 26.681));
		jobNoteInput.addPoint(new Point2D(216.216, 26.395));
		jobNoteInput.addPoint(new Point2D(216.194, 26.109));
		jobNoteInput.addPoint(new Point2D(216.158, 25.831));
		jobNoteInput.addPoint(new Point2D(216.108, 25.555));
		jobNoteInput.addPoint(new Point2D(216.044, 25.285));
		jobNoteInput.addPoint(new Point2D(215.967, 25.019));
		jobNoteInput.addPoint(new Point2D(215.878, 24.76));
		jobNoteInput.addPoint(new Point2D(215.775, 24.506));
		jobNoteInput.addPoint(new Point2D(215.661, 24.259));
		jobNoteInput.addPoint(new Point2D(215.535, 24.017));
		jobNoteInput.addPoint(new Point2D(215.398, 23.784));
		jobNoteInput.addPoint(new Point2D(215.249, 23.557));
		jobNoteInput.addPoint(new Point2D(215.09, 23.338));
		jobNoteInput.addPoint(new Point2D(214.921, 23.127));
		jobNoteInput.addPoint(new Point2D(214.742, 22.924));
		jobNoteInput.addPoint(new Point2D(214.553, 22.73));
		jobNoteInput.addPoint(new Point2D(214.355, 22.545));
		jobNoteInput.addPoint(new Point2D(214.148, 22.369));
		jobNoteInput.addPoint(new Point2D(213.932, 22.203));
		jobNoteInput.addPoint(new Point2D(213.709, 22.048));
		jobNoteInput.addPoint(new Point2D(213.477, 21.902));
		jobNoteInput.addPoint(new Point2D(213.238, 21.768));
		jobNoteInput.addPoint(new Point2D(212.992, 21.644));
		jobNoteInput.addPoint(new Point2D(212.74, 21.532));
		jobNoteInput.addPoint(new Point2D(212.48, 21.432));
		jobNoteInput.addPoint(new Point2D(212.216, 21.345));
		jobNoteInput.addPoint(new Point2D(211.944, 21.269));
		jobNoteInput.addPoint(new Point2D(211.669, 21.207));
		jobNoteInput.addPoint(new Point2D(211.387, 21.158));
		jobNoteInput.addPoint(new Point2D(211.103, 21.122));
		jobNoteInput.addPoint(new Point2D(210.812, 21.101));
		// (210.52, 21.093) is the bottom of the right cap; the path now heads back in the -x
		// direction along the lower boundary of the right run.
		jobNoteInput.addPoint(new Point2D(210.52, 21.093));
		jobNoteInput.addPoint(new Point2D(210.236, 21.101));
		jobNoteInput.addPoint(new Point2D(209.953, 21.122));
		// (209.953, 21.122) and (209.934, 21.124) are about 0.02 apart; similar close pairs follow
		// at (209.393, 21.205)/(209.371, 21.209) and (208.841, 21.342)/(208.83, 21.346).
		jobNoteInput.addPoint(new Point2D(209.934, 21.124));
		jobNoteInput.addPoint(new Point2D(209.663, 21.158));
		jobNoteInput.addPoint(new Point2D(209.393, 21.205));
		jobNoteInput.addPoint(new Point2D(209.371, 21.209));
		jobNoteInput.addPoint(new Point2D(209.105, 21.269));
		jobNoteInput.addPoint(new Point2D(208.841, 21.342));
		jobNoteInput.addPoint(new Point2D(208.83, 21.346));
		jobNoteInput.addPoint(new Point2D(208.388, 21.5));
		jobNoteInput.addPoint(new Point2D(207.959, 21.69));
		jobNoteInput.addPoint(new Point2D(207.549, 21.913));
		jobNoteInput.addPoint(new Point2D(207.158, 22.169));
		jobNoteInput.addPoint(new Point2D(206.791, 22.455));
		jobNoteInput.addPoint(new Point2D(206.448, 22.771));
		jobNoteInput.addPoint(new Point2D(206.138, 23.056));
		jobNoteInput.addPoint(new Point2D(205.784, 23.288));
		jobNoteInput.addPoint(new Point2D(205.396, 23.459));
		jobNoteInput.addPoint(new Point2D(204.985, 23.565));
		// The segment from (204.985, 23.565) to (168.224, 23.602) rises only 0.037 over 36.761, so
		// this lower boundary is not exactly horizontal.
		jobNoteInput.addPoint(new Point2D(168.224, 23.602));
		jobNoteInput.addPoint(new Point2D(162.233, 23.602));
		// The lower joggle starts here: the path falls from y = 23.602 to y = 17.446, a drop of
		// 6.156, between x = 162.233 and x = 149.664, with vertices about 0.5 apart.
		jobNoteInput.addPoint(new Point2D(161.718, 23.588));
		jobNoteInput.addPoint(new Point2D(161.206, 23.541));
		jobNoteInput.addPoint(new Point2D(160.699, 23.453));
		jobNoteInput.addPoint(new Point2D(160.202, 23.321));
		jobNoteInput.addPoint(new Point2D(159.72, 23.143));
		jobNoteInput.addPoint(new Point2D(159.257, 22.923));
		jobNoteInput.addPoint(new Point2D(158.812, 22.669));
		jobNoteInput.addPoint(new Point2D(158.383, 22.39));
		jobNoteInput.addPoint(new Point2D(157.965, 22.094));
		jobNoteInput.addPoint(new Point2D(157.557, 21.787));
		jobNoteInput.addPoint(new Point2D(157.153, 21.474));
		jobNoteInput.addPoint(new Point2D(156.751, 21.157));
		jobNoteInput.addPoint(new Point2D(156.35, 20.84));
		jobNoteInput.addPoint(new Point2D(155.949, 20.524));
		jobNoteInput.addPoint(new Point2D(155.547, 20.208));
		jobNoteInput.addPoint(new Point2D(155.146, 19.891));
		jobNoteInput.addPoint(new Point2D(154.745, 19.575));
		jobNoteInput.addPoint(new Point2D(154.341, 19.262));
		jobNoteInput.addPoint(new Point2D(153.932, 18.955));
		jobNoteInput.addPoint(new Point2D(153.515, 18.659));
		jobNoteInput.addPoint(new Point2D(153.086, 18.38));
		jobNoteInput.addPoint(new Point2D(152.641, 18.126));
		jobNoteInput.addPoint(new Point2D(152.177, 17.906));
		jobNoteInput.addPoint(new Point2D(151.696, 17.728));
		jobNoteInput.addPoint(new Point2D(151.199, 17.595));
		jobNoteInput.addPoint(new Point2D(150.692, 17.508));
		jobNoteInput.addPoint(new Point2D(150.179, 17.46));
		// (149.664, 17.446) ends the lower joggle; the next three vertices step 0.522 or 0.523 in
		// x along y = 17.446 before the long run begins.
		jobNoteInput.addPoint(new Point2D(149.664, 17.446));
		jobNoteInput.addPoint(new Point2D(149.142, 17.446));
		jobNoteInput.addPoint(new Point2D(148.619, 17.446));
		jobNoteInput.addPoint(new Point2D(148.096, 17.446));
		// The long lower run along y = 17.446, from 148.096 to 45.119, is split at its midpoint
		// 96.608: 148.096 − 96.608 = 51.488 and 96.608 − 45.119 = 51.489.
		jobNoteInput.addPoint(new Point2D(96.608, 17.446));
		jobNoteInput.addPoint(new Point2D(45.119, 17.446));
		// The path now curves down into the left cap, mirroring the bend at the strip's right end.
		jobNoteInput.addPoint(new Point2D(44.696, 17.408));
		jobNoteInput.addPoint(new Point2D(44.284, 17.302));
		jobNoteInput.addPoint(new Point2D(43.896, 17.131));
		jobNoteInput.addPoint(new Point2D(43.543, 16.9));
		jobNoteInput.addPoint(new Point2D(43.233, 16.614));
		jobNoteInput.addPoint(new Point2D(42.89, 16.299));
		jobNoteInput.addPoint(new Point2D(42.523, 16.013));
		jobNoteInput.addPoint(new Point2D(42.132, 15.757));
		jobNoteInput.addPoint(new Point2D(41.721, 15.533));
		jobNoteInput.addPoint(new Point2D(41.293, 15.344));
		jobNoteInput.addPoint(new Point2D(40.851, 15.189));
		// Another close pair: (40.851, 15.189) and (40.841, 15.186) lie about 0.01 apart.
		jobNoteInput.addPoint(new Point2D(40.841, 15.186));
		jobNoteInput.addPoint(new Point2D(40.577, 15.113));
		jobNoteInput.addPoint(new Point2D(40.31, 15.053));
		jobNoteInput.addPoint(new Point2D(40.288, 15.048));
		jobNoteInput.addPoint(new Point2D(40.018, 15.002));
		jobNoteInput.addPoint(new Point2D(39.747, 14.968));
		jobNoteInput.addPoint(new Point2D(39.728, 14.965));
		jobNoteInput.addPoint(new Point2D(39.445, 14.944));
		// (39.162, 14.937) is the bottom of the left cap and the lowest point of the curve; the
		// cap top at (39.162, 26.112) is 11.175 higher, the same height as the right cap.
		jobNoteInput.addPoint(new Point2D(39.162, 14.937));
		jobNoteInput.addPoint(new Point2D(38.869, 14.944));
		jobNoteInput.addPoint(new Point2D(38.578, 14.966));
		jobNoteInput.addPoint(new Point2D(38.294, 15.001));
		jobNoteInput.addPoint(new Point2D(38.013, 15.051));
		jobNoteInput.addPoint(new Point2D(37.737, 15.113));
		jobNoteInput.addPoint(new Point2D(37.466, 15.189));
		jobNoteInput.addPoint(new Point2D(37.201, 15.276));
		jobNoteInput.addPoint(new Point2D(36.941, 15.376));
		jobNoteInput.addPoint(new Point2D(36.69, 15.488));
		jobNoteInput.addPoint(new Point2D(36.442, 15.612));
		jobNoteInput.addPoint(new Point2D(36.205, 15.746));
		jobNoteInput.addPoint(new Point2D(35.972, 15.892));
		jobNoteInput.addPoint(new Point2D(35.749, 16.047));
		jobNoteInput.addPoint(new Point2D(35.533, 16.213));
		jobNoteInput.addPoint(new Point2D(35.327, 16.389));
		jobNoteInput.addPoint(new Point2D(35.128, 16.574));
		jobNoteInput.addPoint(new Point2D(34.939, 16.768));
		jobNoteInput.addPoint(new Point2D(34.76, 16.97));
		jobNoteInput.addPoint(new Point2D(34.591, 17.182));
		jobNoteInput.addPoint(new Point2D(34.433, 17.401));
		jobNoteInput.addPoint(new Point2D(34.284, 17.628));
		jobNoteInput.addPoint(new Point2D(34.147, 17.861));
		jobNoteInput.addPoint(new Point2D(34.02, 18.103));
		jobNoteInput.addPoint(new Point2D(33.906, 18.35));
		jobNoteInput.addPoint(new Point2D(33.804, 18.604));
		jobNoteInput.addPoint(new Point2D(33.714, 18.863));
		jobNoteInput.addPoint(new Point2D(33.637, 19.129));
		jobNoteInput.addPoint(new Point2D(33.574, 19.399));
		jobNoteInput.addPoint(new Point2D(33.523, 19.675));
		jobNoteInput.addPoint(new Point2D(33.488, 19.953));
		jobNoteInput.addPoint(new Point2D(33.466, 20.239));
		// (33.457, 20.525) is the leftmost point of the curve, 5.705 from x = 39.162, matching the
		// right cap's 5.703.
		jobNoteInput.addPoint(new Point2D(33.457, 20.525));
		jobNoteInput.addPoint(new Point2D(33.465, 20.811));
		jobNoteInput.addPoint(new Point2D(33.488, 21.096));
		jobNoteInput.addPoint(new Point2D(33.523, 21.374));
		jobNoteInput.addPoint(new Point2D(33.574, 21.651));
		jobNoteInput.addPoint(new Point2D(33.637, 21.92));
		jobNoteInput.addPoint(new Point2D(33.714, 22.186));
		jobNoteInput.addPoint(new Point2D(33.804, 22.445));
		jobNoteInput.addPoint(new Point2D(33.906, 22.699));
		jobNoteInput.addPoint(new Point2D(34.02, 22.946));
		jobNoteInput.addPoint(new Point2D(34.146, 23.188));
		jobNoteInput.addPoint(new Point2D(34.284, 23.421));
		jobNoteInput.addPoint(new Point2D(34.432, 23.648));
		jobNoteInput.addPoint(new Point2D(34.591, 23.867));
		jobNoteInput.addPoint(new Point2D(34.76, 24.079));
		jobNoteInput.addPoint(new Point2D(34.939, 24.281));
		jobNoteInput.addPoint(new Point2D(35.128, 24.475));
		jobNoteInput.addPoint(new Point2D(35.327, 24.66));
		jobNoteInput.addPoint(new Point2D(35.533, 24.836));
		jobNoteInput.addPoint(new Point2D(35.749, 25.002));
		jobNoteInput.addPoint(new Point2D(35.972, 25.157));
		jobNoteInput.addPoint(new Point2D(36.205, 25.303));
		jobNoteInput.addPoint(new Point2D(36.442, 25.437));
		jobNoteInput.addPoint(new Point2D(36.69, 25.561));
		jobNoteInput.addPoint(new Point2D(36.941, 25.673));
		jobNoteInput.addPoint(new Point2D(37.201, 25.773));
		jobNoteInput.addPoint(new Point2D(37.466, 25.861));
		jobNoteInput.addPoint(new Point2D(37.737, 25.936));
		jobNoteInput.addPoint(new Point2D(38.012, 25.998));
		jobNoteInput.addPoint(new Point2D(38.294, 26.048));
		jobNoteInput.addPoint(new Point2D(38.578, 26.083));
		jobNoteInput.addPoint(new Point2D(38.869, 26.105));
		// (39.162, 26.112) is the top of the left cap; the path then bends back toward the upper
		// boundary of the left run.
		jobNoteInput.addPoint(new Point2D(39.162, 26.112));
		jobNoteInput.addPoint(new Point2D(39.492, 26.101));
		jobNoteInput.addPoint(new Point2D(39.586, 26.094));
		jobNoteInput.addPoint(new Point2D(39.817, 26.073));
		jobNoteInput.addPoint(new Point2D(39.932, 26.059));
		jobNoteInput.addPoint(new Point2D(40.147, 26.025));
		jobNoteInput.addPoint(new Point2D(40.256, 26.006));
		jobNoteInput.addPoint(new Point2D(40.503, 25.953));
		jobNoteInput.addPoint(new Point2D(40.574, 25.937));
		// (40.574, 25.937) and (40.575, 25.937) are only 0.001 apart, so this step is nearly zero
		// length.
		jobNoteInput.addPoint(new Point2D(40.575, 25.937));
		jobNoteInput.addPoint(new Point2D(40.87, 25.853));
		jobNoteInput.addPoint(new Point2D(40.985, 25.815));
		jobNoteInput.addPoint(new Point2D(41.171, 25.751));
		jobNoteInput.addPoint(new Point2D(41.305, 25.699));
		jobNoteInput.addPoint(new Point2D(41.46, 25.635));
		jobNoteInput.addPoint(new Point2D(41.6, 25.573));
		jobNoteInput.addPoint(new Point2D(41.741, 25.503));
		jobNoteInput.addPoint(new Point2D(42.019, 25.356));
		jobNoteInput.addPoint(new Point2D(42.129, 25.293));
		jobNoteInput.addPoint(new Point2D(42.277, 25.2));
		jobNoteInput.addPoint(new Point2D(42.392, 25.125));
		jobNoteInput.addPoint(new Point2D(42.541, 25.02));
		jobNoteInput.addPoint(new Point2D(42.639, 24.948));
		jobNoteInput.addPoint(new Point2D(42.787, 24.833));
		jobNoteInput.addPoint(new Point2D(42.878, 24.757));
		jobNoteInput.addPoint(new Point2D(43.254, 24.413));
		jobNoteInput.addPoint(new Point2D(43.563, 24.135));
		jobNoteInput.addPoint(new Point2D(43.913, 23.909));
		jobNoteInput.addPoint(new Point2D(44.296, 23.743));
		jobNoteInput.addPoint(new Point2D(44.701, 23.64));
		jobNoteInput.addPoint(new Point2D(45.119, 23.603));
		// (45.119, 23.603), (45.136, 23.605) and (45.136, 23.603) form a tiny zig-zag like the one
		// at the right end, with segments of about 0.017 and 0.002.
		jobNoteInput.addPoint(new Point2D(45.136, 23.605));
		jobNoteInput.addPoint(new Point2D(45.136, 23.603));
		// The upper run along y = 23.603 is split at 96.618. It lies 6.157 above the lower run at
		// y = 17.446, which sets the strip's width on this side.
		jobNoteInput.addPoint(new Point2D(96.618, 23.603));
		jobNoteInput.addPoint(new Point2D(148.093, 23.603));
		jobNoteInput.addPoint(new Point2D(148.61, 23.603));
		jobNoteInput.addPoint(new Point2D(149.127, 23.603));
		jobNoteInput.addPoint(new Point2D(149.643, 23.603));
		// The upper joggle starts: the path rises from y = 23.603 to y = 29.759 between x =
		// 149.643 and x = 162.233, roughly parallel to the lower joggle.
		jobNoteInput.addPoint(new Point2D(150.159, 23.617));
		jobNoteInput.addPoint(new Point2D(150.673, 23.664));
		jobNoteInput.addPoint(new Point2D(151.181, 23.75));
		jobNoteInput.addPoint(new Point2D(151.679, 23.881));
		jobNoteInput.addPoint(new Point2D(152.162, 24.058));
		jobNoteInput.addPoint(new Point2D(152.627, 24.277));
		jobNoteInput.addPoint(new Point2D(153.073, 24.531));
		jobNoteInput.addPoint(new Point2D(153.503, 24.81));
		jobNoteInput.addPoint(new Point2D(153.921, 25.106));
		jobNoteInput.addPoint(new Point2D(154.33, 25.414));
		jobNoteInput.addPoint(new Point2D(154.734, 25.728));
		jobNoteInput.addPoint(new Point2D(155.136, 26.045));
		jobNoteInput.addPoint(new Point2D(155.537, 26.364));
		jobNoteInput.addPoint(new Point2D(155.938, 26.681));
		jobNoteInput.addPoint(new Point2D(156.34, 26.998));
		jobNoteInput.addPoint(new Point2D(156.741, 27.316));
		jobNoteInput.addPoint(new Point2D(157.143, 27.632));
		jobNoteInput.addPoint(new Point2D(157.547, 27.946));
		jobNoteInput.addPoint(new Point2D(157.957, 28.253));
		jobNoteInput.addPoint(new Point2D(158.375, 28.549));
		jobNoteInput.addPoint(new Point2D(158.805, 28.828));
		jobNoteInput.addPoint(new Point2D(159.251, 29.081));
		jobNoteInput.addPoint(new Point2D(159.716, 29.3));
		jobNoteInput.addPoint(new Point2D(160.199, 29.478));
		jobNoteInput.addPoint(new Point2D(160.696, 29.61));
		jobNoteInput.addPoint(new Point2D(161.204, 29.697));
		jobNoteInput.addPoint(new Point2D(161.718, 29.744));
		// The path ends at (162.233, 29.759), added twice; the first vertex of the list has x =
		// 162.234, 0.001 from these.
		jobNoteInput.addPoint(new Point2D(162.233, 29.759));
		jobNoteInput.addPoint(new Point2D(162.233, 29.759));

		return jobNoteInput;

	} 

	/**
	 * Closed contour made of straight segments joined by rounded corners.
	 */
	public static Curve2D getDino() {

		// The listed vertices outline a closed polygon of ten straight sides joined by ten
		// circular arcs, travelled clockwise. It spans x from -94.082 to 149.584 and y from
		// -63.395 to 133.295. Three arcs turn left and form concave corners; the other seven turn
		// right and are convex.
		Curve2D jobNoteInput = new Curve2D();

		// The start is (64.557, -63.395). The first arc, centred at (64.557, -51.425) with radius
		// 11.97, turns the path from westward to northward, a convex corner.
		jobNoteInput.addPoint(new Point2D(64.557, -63.395));
		jobNoteInput.addPoint(new Point2D(62.138, -63.153));
		jobNoteInput.addPoint(new Point2D(59.889, -62.457));
		jobNoteInput.addPoint(new Point2D(57.855, -61.356));
		jobNoteInput.addPoint(new Point2D(56.085, -59.897));
		jobNoteInput.addPoint(new Point2D(54.626, -58.127));
		jobNoteInput.addPoint(new Point2D(53.525, -56.093));
		jobNoteInput.addPoint(new Point2D(52.829, -53.843));
		jobNoteInput.addPoint(new Point2D(52.587, -51.425));
		// The side at x = 52.587 rises from -51.425 to -1.982. The arc that follows, centred at
		// (42.612, -1.982) with radius 9.975, turns left toward the west, so this corner is
		// concave.
		jobNoteInput.addPoint(new Point2D(52.587, -1.982));
		jobNoteInput.addPoint(new Point2D(52.385, 0.033));
		jobNoteInput.addPoint(new Point2D(51.805, 1.908));
		jobNoteInput.addPoint(new Point2D(50.888, 3.602));
		jobNoteInput.addPoint(new Point2D(49.672, 5.077));
		jobNoteInput.addPoint(new Point2D(48.197, 6.293));
		jobNoteInput.addPoint(new Point2D(46.502, 7.211));
		jobNoteInput.addPoint(new Point2D(44.627, 7.79));
		jobNoteInput.addPoint(new Point2D(42.612, 7.992));
		// The path runs west along y = 7.992 to x = -18.764. A concave arc of radius 7.98, centred
		// at (-18.764, 0.012), then turns it south.
		jobNoteInput.addPoint(new Point2D(-18.764, 7.992));
		jobNoteInput.addPoint(new Point2D(-20.377, 7.831));
		jobNoteInput.addPoint(new Point2D(-21.876, 7.367));
		jobNoteInput.addPoint(new Point2D(-23.232, 6.633));
		jobNoteInput.addPoint(new Point2D(-24.412, 5.66));
		jobNoteInput.addPoint(new Point2D(-25.385, 4.48));
		jobNoteInput.addPoint(new Point2D(-26.119, 3.124));
		jobNoteInput.addPoint(new Point2D(-26.583, 1.625));
		jobNoteInput.addPoint(new Point2D(-26.744, 0.012));
		// This side is not quite vertical: x moves from -26.744 to -26.748 over a drop of 55.026.
		// The next arc, centred at (-32.733, -55.014) with radius 5.985, turns the path right to
		// the west.
		jobNoteInput.addPoint(new Point2D(-26.748, -55.014));
		jobNoteInput.addPoint(new Point2D(-26.87, -56.223));
		jobNoteInput.addPoint(new Point2D(-27.217, -57.348));
		jobNoteInput.addPoint(new Point2D(-27.768, -58.365));
		jobNoteInput.addPoint(new Point2D(-28.497, -59.25));
		jobNoteInput.addPoint(new Point2D(-29.382, -59.979));
		jobNoteInput.addPoint(new Point2D(-30.399, -60.53));
		jobNoteInput.addPoint(new Point2D(-31.524, -60.878));
		jobNoteInput.addPoint(new Point2D(-32.733, -60.999));
		// The path runs west along y = -60.999 to x = -88.098. A convex arc of radius 5.984,
		// centred at (-88.098, -55.014), then turns it north.
		jobNoteInput.addPoint(new Point2D(-88.098, -60.999));
		jobNoteInput.addPoint(new Point2D(-89.307, -60.878));
		jobNoteInput.addPoint(new Point2D(-90.432, -60.53));
		jobNoteInput.addPoint(new Point2D(-91.448, -59.979));
		jobNoteInput.addPoint(new Point2D(-92.333, -59.25));
		jobNoteInput.addPoint(new Point2D(-93.063, -58.365));
		jobNoteInput.addPoint(new Point2D(-93.613, -57.348));
		jobNoteInput.addPoint(new Point2D(-93.961, -56.223));
		jobNoteInput.addPoint(new Point2D(-94.082, -55.014));
		// The longest side rises along x = -94.082 from -55.014 to 103.371, 158.385 long. It leads
		// into the largest arc, radius 29.924, centred at (-64.158, 103.371).
		jobNoteInput.addPoint(new Point2D(-94.082, 103.371));
		jobNoteInput.addPoint(new Point2D(-93.928, 106.439));
		jobNoteInput.addPoint(new Point2D(-93.476, 109.417));
		jobNoteInput.addPoint(new Point2D(-92.741, 112.289));
		jobNoteInput.addPoint(new Point2D(-91.738, 115.041));
		jobNoteInput.addPoint(new Point2D(-90.481, 117.657));
		jobNoteInput.addPoint(new Point2D(-88.985, 120.125));
		jobNoteInput.addPoint(new Point2D(-87.266, 122.427));
		jobNoteInput.addPoint(new Point2D(-85.337, 124.55));
		jobNoteInput.addPoint(new Point2D(-83.214, 126.479));
		jobNoteInput.addPoint(new Point2D(-80.912, 128.198));
		jobNoteInput.addPoint(new Point2D(-78.445, 129.694));
		jobNoteInput.addPoint(new Point2D(-75.828, 130.951));
		jobNoteInput.addPoint(new Point2D(-73.076, 131.954));
		jobNoteInput.addPoint(new Point2D(-70.204, 132.689));
		jobNoteInput.addPoint(new Point2D(-67.226, 133.141));
		jobNoteInput.addPoint(new Point2D(-64.158, 133.295));
		// The path runs east along y = 133.295 from x = -64.158 to 42.622. A convex arc of radius
		// 19.949, centred at (42.622, 113.346), then turns it south.
		jobNoteInput.addPoint(new Point2D(42.622, 133.295));
		jobNoteInput.addPoint(new Point2D(46.652, 132.891));
		jobNoteInput.addPoint(new Point2D(50.402, 131.732));
		jobNoteInput.addPoint(new Point2D(53.791, 129.897));
		jobNoteInput.addPoint(new Point2D(56.741, 127.465));
		jobNoteInput.addPoint(new Point2D(59.173, 124.515));
		jobNoteInput.addPoint(new Point2D(61.008, 121.125));
		jobNoteInput.addPoint(new Point2D(62.167, 117.376));
		jobNoteInput.addPoint(new Point2D(62.571, 113.346));
		// The side at x = 62.571 drops from 113.346 to 50.066. The next eight vertices step down
		// only 0.002 to 0.003 each, to y = 50.045, adding very short collinear segments.
		jobNoteInput.addPoint(new Point2D(62.571, 50.066));
		jobNoteInput.addPoint(new Point2D(62.571, 50.064));
		jobNoteInput.addPoint(new Point2D(62.571, 50.061));
		jobNoteInput.addPoint(new Point2D(62.571, 50.058));
		jobNoteInput.addPoint(new Point2D(62.571, 50.056));
		jobNoteInput.addPoint(new Point2D(62.571, 50.053));
		jobNoteInput.addPoint(new Point2D(62.571, 50.051));
		jobNoteInput.addPoint(new Point2D(62.571, 50.048));
		jobNoteInput.addPoint(new Point2D(62.571, 50.045));
		// A concave arc of radius 16.957, centred at (79.528, 50.045), turns the path from south
		// to east: 79.528 − 62.571 = 16.957 and 50.045 − 33.088 = 16.957.
		jobNoteInput.addPoint(new Point2D(62.914, 46.62));
		jobNoteInput.addPoint(new Point2D(63.9, 43.433));
		jobNoteInput.addPoint(new Point2D(65.459, 40.552));
		jobNoteInput.addPoint(new Point2D(67.527, 38.044));
		jobNoteInput.addPoint(new Point2D(70.035, 35.977));
		jobNoteInput.addPoint(new Point2D(72.916, 34.417));
		jobNoteInput.addPoint(new Point2D(76.102, 33.432));
		jobNoteInput.addPoint(new Point2D(79.528, 33.088));
		// The eastward side along y = 33.088 is split at x = 83.524, so two collinear segments
		// form one straight edge ending at 134.623.
		jobNoteInput.addPoint(new Point2D(83.524, 33.088));
		// A convex arc centred at (134.623, 18.126) turns the path south; its radius is about
		// 14.96, since 149.584 − 134.623 = 14.961 and 33.088 − 18.126 = 14.962.
		jobNoteInput.addPoint(new Point2D(134.623, 33.088));
		jobNoteInput.addPoint(new Point2D(137.645, 32.785));
		jobNoteInput.addPoint(new Point2D(140.457, 31.916));
		jobNoteInput.addPoint(new Point2D(142.999, 30.54));
		jobNoteInput.addPoint(new Point2D(145.212, 28.716));
		jobNoteInput.addPoint(new Point2D(147.036, 26.503));
		jobNoteInput.addPoint(new Point2D(148.412, 23.961));
		jobNoteInput.addPoint(new Point2D(149.282, 21.149));
		jobNoteInput.addPoint(new Point2D(149.584, 18.126));
		// The side at x = 149.584 drops from 18.126 to -48.433. An arc centred near (134.623,
		// -48.433), with radius about 14.96, then turns the path west: -48.433 − (-63.395) =
		// 14.962.
		jobNoteInput.addPoint(new Point2D(149.584, -48.433));
		jobNoteInput.addPoint(new Point2D(149.282, -51.459));
		jobNoteInput.addPoint(new Point2D(148.412, -54.28));
		jobNoteInput.addPoint(new Point2D(147.036, -56.834));
		jobNoteInput.addPoint(new Point2D(145.212, -59.056));
		jobNoteInput.addPoint(new Point2D(142.999, -60.88));
		jobNoteInput.addPoint(new Point2D(140.457, -62.244));
		jobNoteInput.addPoint(new Point2D(137.645, -63.099));
		jobNoteInput.addPoint(new Point2D(134.623, -63.395));
		// The bottom side runs west along y = -63.395 back to the start, which is then added a
		// second time, closing the outline with a zero-length final segment.
		jobNoteInput.addPoint(new Point2D(64.557, -63.395));
		jobNoteInput.addPoint(new Point2D(64.557, -63.395));

		return jobNoteInput;
    }

	/**
	 * Rectangle with quarter-circle corners.
	 *
	 * @return simple rounded rectangle
	 */
	public static Curve2D getRounded5() {

		// Traces an anticlockwise square about 49.87 on a side, with x from 0.048 to 49.922 and y
		// from 12.98 to 62.853, and a corner radius of about 4.99. Each corner uses 9 vertices,
		// giving 8 steps of 11.25 degrees.
		Curve2D jobNoteInput = new Curve2D();

		// The start vertex (5.035, 12.98) is the left end of the bottom edge; the path first runs
		// east.
		jobNoteInput.addPoint(new Point2D(5.035, 12.98));
		// The bottom straight part is 44.934 − 5.035 = 39.899 long; the first corner arc, centred
		// at (44.934, 17.967), begins here.
		jobNoteInput.addPoint(new Point2D(44.934, 12.98));
		// This vertex is 0.974 right of and 4.893 below the centre (44.934, 17.967): 0.974² +
		// 4.893² ≈ 0.949 + 23.94 = 24.89, a radius of about 4.99.
		jobNoteInput.addPoint(new Point2D(45.908, 13.074));
		jobNoteInput.addPoint(new Point2D(46.844, 13.356));
		jobNoteInput.addPoint(new Point2D(47.708, 13.817));
		jobNoteInput.addPoint(new Point2D(48.464, 14.437));
		jobNoteInput.addPoint(new Point2D(49.085, 15.193));
		jobNoteInput.addPoint(new Point2D(49.546, 16.057));
		jobNoteInput.addPoint(new Point2D(49.828, 16.993));
		jobNoteInput.addPoint(new Point2D(49.922, 17.967));
		// The right straight part, from y = 17.967 to 57.866, is 39.899 long, the same as the
		// bottom edge, so the outline is square.
		jobNoteInput.addPoint(new Point2D(49.922, 57.866));
		jobNoteInput.addPoint(new Point2D(49.828, 58.84));
		jobNoteInput.addPoint(new Point2D(49.546, 59.776));
		jobNoteInput.addPoint(new Point2D(49.085, 60.64));
		jobNoteInput.addPoint(new Point2D(48.464, 61.396));
		jobNoteInput.addPoint(new Point2D(47.708, 62.017));
		jobNoteInput.addPoint(new Point2D(46.844, 62.477));
		jobNoteInput.addPoint(new Point2D(45.908, 62.759));
		jobNoteInput.addPoint(new Point2D(44.934, 62.853));
		// The top edge runs west along y = 62.853 from x = 44.934 to 5.035.
		jobNoteInput.addPoint(new Point2D(5.035, 62.853));
		jobNoteInput.addPoint(new Point2D(4.061, 62.759));
		jobNoteInput.addPoint(new Point2D(3.125, 62.477));
		jobNoteInput.addPoint(new Point2D(2.262, 62.017));
		jobNoteInput.addPoint(new Point2D(1.505, 61.396));
		jobNoteInput.addPoint(new Point2D(0.885, 60.64));
		jobNoteInput.addPoint(new Point2D(0.424, 59.776));
		jobNoteInput.addPoint(new Point2D(0.142, 58.84));
		jobNoteInput.addPoint(new Point2D(0.048, 57.866));
		// The left edge runs down x = 0.048 from 57.866 to 17.967; the last corner arc then
		// returns to the start.
		jobNoteInput.addPoint(new Point2D(0.048, 17.967));
		jobNoteInput.addPoint(new Point2D(0.142, 16.993));
		jobNoteInput.addPoint(new Point2D(0.424, 16.057));
		jobNoteInput.addPoint(new Point2D(0.885, 15.193));
		jobNoteInput.addPoint(new Point2D(1.505, 14.437));
		jobNoteInput.addPoint(new Point2D(2.262, 13.817));
		jobNoteInput.addPoint(new Point2D(3.125, 13.356));
		jobNoteInput.addPoint(new Point2D(4.061, 13.074));
		// The arc ends on the start coordinates, which are then added once more, so the last
		// segment has zero length.
		jobNoteInput.addPoint(new Point2D(5.035, 12.98));
		jobNoteInput.addPoint(new Point2D(5.035, 12.98));

		return jobNoteInput;

    }

	/**
	 * Rectangle with quarter-circle corners.
	 *
	 * @return simple rounded rectangle
	 */
	public static Curve2D getRounded8() {

		// Traces an anticlockwise square 55.594 on a side, with x from -30.204 to 25.39 and y from
		// -22.02 to 33.574, and a corner radius of about 7.98. Each corner uses 14 vertices,
		// giving 13 steps of about 6.9 degrees.
		Curve2D jobNoteInput = new Curve2D();

		// The start is (-22.224, -22.02). Each straight part is 17.411 − (-22.224) = 39.635 long,
		// and 39.635 + 2 × 7.979 ≈ 55.59 gives the side length.
		jobNoteInput.addPoint(new Point2D(-22.224, -22.02));
		jobNoteInput.addPoint(new Point2D(17.411, -22.02));
		// This vertex is 0.962 right of and 7.922 below the corner centre (17.411, -14.041):
		// 0.962² + 7.922² ≈ 0.925 + 62.76 = 63.68, a radius of 7.98.
		jobNoteInput.addPoint(new Point2D(18.373, -21.963));
		jobNoteInput.addPoint(new Point2D(19.322, -21.792));
		jobNoteInput.addPoint(new Point2D(20.242, -21.507));
		jobNoteInput.addPoint(new Point2D(21.122, -21.112));
		jobNoteInput.addPoint(new Point2D(21.948, -20.614));
		jobNoteInput.addPoint(new Point2D(22.708, -20.018));
		jobNoteInput.addPoint(new Point2D(23.389, -19.337));
		jobNoteInput.addPoint(new Point2D(23.983, -18.578));
		jobNoteInput.addPoint(new Point2D(24.482, -17.753));
		jobNoteInput.addPoint(new Point2D(24.877, -16.874));
		jobNoteInput.addPoint(new Point2D(25.162, -15.952));
		jobNoteInput.addPoint(new Point2D(25.333, -15.003));
		jobNoteInput.addPoint(new Point2D(25.39, -14.041));
		// The right edge rises along x = 25.39 from -14.041 to 25.594, also 39.635 long.
		jobNoteInput.addPoint(new Point2D(25.39, 25.594));
		jobNoteInput.addPoint(new Point2D(25.333, 26.557));
		jobNoteInput.addPoint(new Point2D(25.162, 27.506));
		jobNoteInput.addPoint(new Point2D(24.877, 28.426));
		jobNoteInput.addPoint(new Point2D(24.482, 29.305));
		jobNoteInput.addPoint(new Point2D(23.984, 30.131));
		jobNoteInput.addPoint(new Point2D(23.388, 30.891));
		jobNoteInput.addPoint(new Point2D(22.707, 31.572));
		jobNoteInput.addPoint(new Point2D(21.948, 32.167));
		jobNoteInput.addPoint(new Point2D(21.123, 32.665));
		jobNoteInput.addPoint(new Point2D(20.243, 33.06));
		jobNoteInput.addPoint(new Point2D(19.322, 33.345));
		jobNoteInput.addPoint(new Point2D(18.373, 33.517));
		jobNoteInput.addPoint(new Point2D(17.411, 33.574));
		// The top edge runs west along y = 33.574 back to x = -22.224.
		jobNoteInput.addPoint(new Point2D(-22.224, 33.574));
		jobNoteInput.addPoint(new Point2D(-23.187, 33.517));
		jobNoteInput.addPoint(new Point2D(-24.136, 33.345));
		jobNoteInput.addPoint(new Point2D(-25.056, 33.061));
		jobNoteInput.addPoint(new Point2D(-25.935, 32.666));
		jobNoteInput.addPoint(new Point2D(-26.761, 32.167));
		jobNoteInput.addPoint(new Point2D(-27.521, 31.572));
		jobNoteInput.addPoint(new Point2D(-28.202, 30.891));
		jobNoteInput.addPoint(new Point2D(-28.797, 30.131));
		jobNoteInput.addPoint(new Point2D(-29.295, 29.306));
		jobNoteInput.addPoint(new Point2D(-29.69, 28.427));
		jobNoteInput.addPoint(new Point2D(-29.975, 27.505));
		jobNoteInput.addPoint(new Point2D(-30.147, 26.556));
		jobNoteInput.addPoint(new Point2D(-30.204, 25.594));
		// The left edge descends along x = -30.204 from 25.594 to -14.041, after which the last
		// corner arc leads to the start.
		jobNoteInput.addPoint(new Point2D(-30.204, -14.041));
		jobNoteInput.addPoint(new Point2D(-30.147, -15.003));
		jobNoteInput.addPoint(new Point2D(-29.975, -15.952));
		jobNoteInput.addPoint(new Point2D(-29.691, -16.872));
		jobNoteInput.addPoint(new Point2D(-29.296, -17.752));
		jobNoteInput.addPoint(new Point2D(-28.797, -18.578));
		jobNoteInput.addPoint(new Point2D(-28.202, -19.338));
		jobNoteInput.addPoint(new Point2D(-27.521, -20.019));
		jobNoteInput.addPoint(new Point2D(-26.762, -20.614));
		jobNoteInput.addPoint(new Point2D(-25.936, -21.112));
		jobNoteInput.addPoint(new Point2D(-25.057, -21.507));
		jobNoteInput.addPoint(new Point2D(-24.135, -21.792));
		jobNoteInput.addPoint(new Point2D(-23.186, -21.964));
		// The arc ends on the start coordinates, which are then added again, leaving a zero-length
		// final segment.
		jobNoteInput.addPoint(new Point2D(-22.224, -22.02));
		jobNoteInput.addPoint(new Point2D(-22.224, -22.02));

		return jobNoteInput;

    }

	/**
	 * Rectangle with quarter-circle corners.
	 *
	 * @return simple rounded rectangle
	 */
	public static Curve2D getRounded10() {

		// Traces an anticlockwise square 59.584 on a side, with x from 195.693 to 255.277 and y
		// from 12.98 to 72.564, and a corner radius of about 9.975. Each corner uses 17 vertices,
		// giving 16 steps of 5.625 degrees.
		Curve2D jobNoteInput = new Curve2D();

		// The start is (205.667, 12.98). The bottom straight part, 245.302 − 205.667 = 39.635,
		// matches getRounded8, while the corners here are larger.
		jobNoteInput.addPoint(new Point2D(205.667, 12.98));
		jobNoteInput.addPoint(new Point2D(245.302, 12.98));
		// This vertex is 0.979 right of and 9.927 below the centre (245.302, 22.954): 0.958 +
		// 98.55 ≈ 99.50, a radius of 9.975.
		jobNoteInput.addPoint(new Point2D(246.281, 13.027));
		jobNoteInput.addPoint(new Point2D(247.251, 13.168));
		jobNoteInput.addPoint(new Point2D(248.201, 13.404));
		jobNoteInput.addPoint(new Point2D(249.124, 13.733));
		jobNoteInput.addPoint(new Point2D(250.009, 14.15));
		jobNoteInput.addPoint(new Point2D(250.849, 14.654));
		jobNoteInput.addPoint(new Point2D(251.637, 15.237));
		jobNoteInput.addPoint(new Point2D(252.362, 15.895));
		jobNoteInput.addPoint(new Point2D(253.019, 16.62));
		jobNoteInput.addPoint(new Point2D(253.602, 17.407));
		jobNoteInput.addPoint(new Point2D(254.105, 18.246));
		jobNoteInput.addPoint(new Point2D(254.524, 19.133));
		jobNoteInput.addPoint(new Point2D(254.852, 20.055));
		jobNoteInput.addPoint(new Point2D(255.088, 21.006));
		jobNoteInput.addPoint(new Point2D(255.23, 21.976));
		// (255.277, 22.954) ends the first corner; the right edge then rises 39.635 to y = 62.589.
		jobNoteInput.addPoint(new Point2D(255.277, 22.954));
		jobNoteInput.addPoint(new Point2D(255.277, 62.589));
		jobNoteInput.addPoint(new Point2D(255.23, 63.568));
		jobNoteInput.addPoint(new Point2D(255.088, 64.538));
		jobNoteInput.addPoint(new Point2D(254.852, 65.488));
		jobNoteInput.addPoint(new Point2D(254.524, 66.411));
		jobNoteInput.addPoint(new Point2D(254.106, 67.296));
		jobNoteInput.addPoint(new Point2D(253.603, 68.136));
		jobNoteInput.addPoint(new Point2D(253.019, 68.924));
		jobNoteInput.addPoint(new Point2D(252.361, 69.649));
		jobNoteInput.addPoint(new Point2D(251.636, 70.306));
		jobNoteInput.addPoint(new Point2D(250.85, 70.889));
		jobNoteInput.addPoint(new Point2D(250.01, 71.392));
		jobNoteInput.addPoint(new Point2D(249.124, 71.811));
		jobNoteInput.addPoint(new Point2D(248.201, 72.139));
		jobNoteInput.addPoint(new Point2D(247.251, 72.375));
		jobNoteInput.addPoint(new Point2D(246.281, 72.517));
		jobNoteInput.addPoint(new Point2D(245.302, 72.564));
		// The top edge runs west along y = 72.564 from 245.302 to 205.667.
		jobNoteInput.addPoint(new Point2D(205.667, 72.564));
		jobNoteInput.addPoint(new Point2D(204.688, 72.517));
		jobNoteInput.addPoint(new Point2D(203.719, 72.375));
		jobNoteInput.addPoint(new Point2D(202.769, 72.139));
		jobNoteInput.addPoint(new Point2D(201.846, 71.811));
		jobNoteInput.addPoint(new Point2D(200.96, 71.393));
		jobNoteInput.addPoint(new Point2D(200.12, 70.89));
		jobNoteInput.addPoint(new Point2D(199.333, 70.306));
		jobNoteInput.addPoint(new Point2D(198.607, 69.648));
		jobNoteInput.addPoint(new Point2D(197.95, 68.923));
		jobNoteInput.addPoint(new Point2D(197.367, 68.137));
		jobNoteInput.addPoint(new Point2D(196.864, 67.297));
		jobNoteInput.addPoint(new Point2D(196.446, 66.411));
		jobNoteInput.addPoint(new Point2D(196.117, 65.488));
		jobNoteInput.addPoint(new Point2D(195.881, 64.538));
		jobNoteInput.addPoint(new Point2D(195.74, 63.568));
		jobNoteInput.addPoint(new Point2D(195.693, 62.589));
		jobNoteInput.addPoint(new Point2D(195.693, 22.954));
		jobNoteInput.addPoint(new Point2D(195.74, 21.975));
		jobNoteInput.addPoint(new Point2D(195.881, 21.006));
		jobNoteInput.addPoint(new Point2D(196.117, 20.056));
		jobNoteInput.addPoint(new Point2D(196.446, 19.133));
		jobNoteInput.addPoint(new Point2D(196.863, 18.247));
		jobNoteInput.addPoint(new Point2D(197.367, 17.407));
		jobNoteInput.addPoint(new Point2D(197.95, 16.62));
		jobNoteInput.addPoint(new Point2D(198.608, 15.894));
		jobNoteInput.addPoint(new Point2D(199.333, 15.237));
		jobNoteInput.addPoint(new Point2D(200.12, 14.654));
		jobNoteInput.addPoint(new Point2D(200.959, 14.151));
		jobNoteInput.addPoint(new Point2D(201.846, 13.733));
		jobNoteInput.addPoint(new Point2D(202.768, 13.404));
		jobNoteInput.addPoint(new Point2D(203.719, 13.168));
		jobNoteInput.addPoint(new Point2D(204.689, 13.027));
		// The closing vertex lands on the start and is repeated once more.
		jobNoteInput.addPoint(new Point2D(205.667, 12.98));
		jobNoteInput.addPoint(new Point2D(205.667, 12.98));

		return jobNoteInput;

    }

	/**
	 * Rectangle with quarter-circle corners.
	 *
	 * @return simple rounded rectangle
	 */
	public static Curve2D getRounded12() {

		// Traces an anticlockwise square 63.574 on a side, with x from 266.581 to 330.155 and y
		// from 12.98 to 76.554, and a corner radius of about 11.97. Each corner uses 20 vertices,
		// giving 19 steps of about 4.7 degrees.
		Curve2D jobNoteInput = new Curve2D();

		// The start (278.551, 12.98) is the left end of a bottom straight part 39.635 long.
		jobNoteInput.addPoint(new Point2D(278.551, 12.98));
		jobNoteInput.addPoint(new Point2D(318.186, 12.98));
		// This vertex is 0.989 right of and 11.93 below the centre (318.186, 24.949): 0.978 +
		// 142.32 ≈ 143.30, a radius of about 11.97.
		jobNoteInput.addPoint(new Point2D(319.175, 13.019));
		jobNoteInput.addPoint(new Point2D(320.158, 13.14));
		jobNoteInput.addPoint(new Point2D(321.127, 13.341));
		jobNoteInput.addPoint(new Point2D(322.076, 13.621));
		jobNoteInput.addPoint(new Point2D(322.999, 13.98));
		jobNoteInput.addPoint(new Point2D(323.889, 14.414));
		jobNoteInput.addPoint(new Point2D(324.74, 14.921));
		jobNoteInput.addPoint(new Point2D(325.545, 15.496));
		jobNoteInput.addPoint(new Point2D(326.3, 16.135));
		jobNoteInput.addPoint(new Point2D(327.0, 16.835));
		jobNoteInput.addPoint(new Point2D(327.64, 17.591));
		jobNoteInput.addPoint(new Point2D(328.216, 18.397));
		jobNoteInput.addPoint(new Point2D(328.722, 19.248));
		jobNoteInput.addPoint(new Point2D(329.156, 20.137));
		jobNoteInput.addPoint(new Point2D(329.514, 21.059));
		jobNoteInput.addPoint(new Point2D(329.794, 22.008));
		jobNoteInput.addPoint(new Point2D(329.995, 22.977));
		jobNoteInput.addPoint(new Point2D(330.115, 23.96));
		// (330.155, 24.949) ends the first corner; the right edge rises 39.635 to y = 64.584.
		jobNoteInput.addPoint(new Point2D(330.155, 24.949));
		jobNoteInput.addPoint(new Point2D(330.155, 64.584));
		jobNoteInput.addPoint(new Point2D(330.115, 65.573));
		jobNoteInput.addPoint(new Point2D(329.995, 66.556));
		jobNoteInput.addPoint(new Point2D(329.794, 67.525));
		jobNoteInput.addPoint(new Point2D(329.514, 68.474));
		jobNoteInput.addPoint(new Point2D(329.155, 69.397));
		jobNoteInput.addPoint(new Point2D(328.721, 70.287));
		jobNoteInput.addPoint(new Point2D(328.214, 71.138));
		jobNoteInput.addPoint(new Point2D(327.639, 71.943));
		jobNoteInput.addPoint(new Point2D(327.0, 72.699));
		jobNoteInput.addPoint(new Point2D(326.3, 73.398));
		jobNoteInput.addPoint(new Point2D(325.544, 74.038));
		jobNoteInput.addPoint(new Point2D(324.738, 74.614));
		jobNoteInput.addPoint(new Point2D(323.887, 75.12));
		jobNoteInput.addPoint(new Point2D(322.998, 75.554));
		jobNoteInput.addPoint(new Point2D(322.076, 75.912));
		jobNoteInput.addPoint(new Point2D(321.127, 76.193));
		jobNoteInput.addPoint(new Point2D(320.157, 76.393));
		jobNoteInput.addPoint(new Point2D(319.175, 76.514));
		jobNoteInput.addPoint(new Point2D(318.186, 76.554));
		// The top edge runs west along y = 76.554 from 318.186 to 278.551.
		jobNoteInput.addPoint(new Point2D(278.551, 76.554));
		jobNoteInput.addPoint(new Point2D(277.562, 76.514));
		jobNoteInput.addPoint(new Point2D(276.579, 76.393));
		jobNoteInput.addPoint(new Point2D(275.61, 76.193));
		jobNoteInput.addPoint(new Point2D(274.661, 75.912));
		jobNoteInput.addPoint(new Point2D(273.738, 75.553));
		jobNoteInput.addPoint(new Point2D(272.848, 75.119));
		jobNoteInput.addPoint(new Point2D(271.997, 74.613));
		jobNoteInput.addPoint(new Point2D(271.192, 74.038));
		jobNoteInput.addPoint(new Point2D(270.436, 73.398));
		jobNoteInput.addPoint(new Point2D(269.737, 72.698));
		jobNoteInput.addPoint(new Point2D(269.097, 71.942));
		jobNoteInput.addPoint(new Point2D(268.521, 71.136));
		jobNoteInput.addPoint(new Point2D(268.015, 70.285));
		jobNoteInput.addPoint(new Point2D(267.581, 69.396));
		jobNoteInput.addPoint(new Point2D(267.223, 68.474));
		jobNoteInput.addPoint(new Point2D(266.942, 67.525));
		jobNoteInput.addPoint(new Point2D(266.742, 66.556));
		jobNoteInput.addPoint(new Point2D(266.621, 65.574));
		jobNoteInput.addPoint(new Point2D(266.581, 64.584));
		jobNoteInput.addPoint(new Point2D(266.581, 24.949));
		jobNoteInput.addPoint(new Point2D(266.621, 23.96));
		jobNoteInput.addPoint(new Point2D(266.742, 22.977));
		jobNoteInput.addPoint(new Point2D(266.942, 22.008));
		jobNoteInput.addPoint(new Point2D(267.223, 21.059));
		jobNoteInput.addPoint(new Point2D(267.582, 20.136));
		jobNoteInput.addPoint(new Point2D(268.016, 19.246));
		jobNoteInput.addPoint(new Point2D(268.522, 18.395));
		jobNoteInput.addPoint(new Point2D(269.097, 17.59));
		jobNoteInput.addPoint(new Point2D(269.737, 16.835));
		jobNoteInput.addPoint(new Point2D(270.437, 16.135));
		jobNoteInput.addPoint(new Point2D(271.192, 15.495));
		jobNoteInput.addPoint(new Point2D(271.999, 14.919));
		jobNoteInput.addPoint(new Point2D(272.85, 14.413));
		jobNoteInput.addPoint(new Point2D(273.739, 13.979));
		jobNoteInput.addPoint(new Point2D(274.661, 13.621));
		jobNoteInput.addPoint(new Point2D(275.61, 13.341));
		jobNoteInput.addPoint(new Point2D(276.579, 13.14));
		jobNoteInput.addPoint(new Point2D(277.561, 13.019));
		// The closing vertex lands on the start and is repeated once more.
		jobNoteInput.addPoint(new Point2D(278.551, 12.98));
		jobNoteInput.addPoint(new Point2D(278.551, 12.98));

		return jobNoteInput;

    }

	/**
	 * Rectangle with quarter-circle corners.
	 *
	 * @return simple rounded rectangle
	 */
	public static Curve2D getRounded14() {

		// Traces an anticlockwise square 67.564 on a side, with x from 353.445 to 421.009 and y
		// from 12.98 to 80.544, and a corner radius of about 13.97. Each corner uses 23 vertices,
		// giving 22 steps of about 4.1 degrees.
		Curve2D jobNoteInput = new Curve2D();

		// The start is (367.41, 12.98); the bottom straight part to x = 407.044 is 39.634 long.
		jobNoteInput.addPoint(new Point2D(367.41, 12.98));
		jobNoteInput.addPoint(new Point2D(407.044, 12.98));
		// This vertex is 0.997 right of and 13.93 below the centre (407.044, 26.944): 0.994 +
		// 194.04 ≈ 195.04, a radius of about 13.97.
		jobNoteInput.addPoint(new Point2D(408.041, 13.014));
		jobNoteInput.addPoint(new Point2D(409.033, 13.119));
		jobNoteInput.addPoint(new Point2D(410.015, 13.294));
		jobNoteInput.addPoint(new Point2D(410.982, 13.538));
		jobNoteInput.addPoint(new Point2D(411.929, 13.851));
		jobNoteInput.addPoint(new Point2D(412.85, 14.232));
		jobNoteInput.addPoint(new Point2D(413.743, 14.678));
		jobNoteInput.addPoint(new Point2D(414.602, 15.187));
		jobNoteInput.addPoint(new Point2D(415.421, 15.756));
		jobNoteInput.addPoint(new Point2D(416.197, 16.381));
		jobNoteInput.addPoint(new Point2D(416.927, 17.061));
		jobNoteInput.addPoint(new Point2D(417.607, 17.791));
		jobNoteInput.addPoint(new Point2D(418.233, 18.567));
		jobNoteInput.addPoint(new Point2D(418.801, 19.386));
		jobNoteInput.addPoint(new Point2D(419.31, 20.244));
		jobNoteInput.addPoint(new Point2D(419.756, 21.136));
		jobNoteInput.addPoint(new Point2D(420.137, 22.059));
		jobNoteInput.addPoint(new Point2D(420.45, 23.007));
		jobNoteInput.addPoint(new Point2D(420.695, 23.973));
		jobNoteInput.addPoint(new Point2D(420.869, 24.955));
		jobNoteInput.addPoint(new Point2D(420.974, 25.948));
		// (421.009, 26.944) ends the first corner; the right edge rises to y = 66.579.
		jobNoteInput.addPoint(new Point2D(421.009, 26.944));
		jobNoteInput.addPoint(new Point2D(421.009, 66.579));
		jobNoteInput.addPoint(new Point2D(420.974, 67.576));
		jobNoteInput.addPoint(new Point2D(420.87, 68.568));
		jobNoteInput.addPoint(new Point2D(420.695, 69.55));
		jobNoteInput.addPoint(new Point2D(420.45, 70.517));
		jobNoteInput.addPoint(new Point2D(420.137, 71.463));
		jobNoteInput.addPoint(new Point2D(419.757, 72.385));
		jobNoteInput.addPoint(new Point2D(419.311, 73.278));
		jobNoteInput.addPoint(new Point2D(418.802, 74.136));
		jobNoteInput.addPoint(new Point2D(418.233, 74.956));
		jobNoteInput.addPoint(new Point2D(417.608, 75.732));
		jobNoteInput.addPoint(new Point2D(416.928, 76.462));
		jobNoteInput.addPoint(new Point2D(416.198, 77.142));
		jobNoteInput.addPoint(new Point2D(415.422, 77.767));
		jobNoteInput.addPoint(new Point2D(414.603, 78.336));
		jobNoteInput.addPoint(new Point2D(413.744, 78.845));
		jobNoteInput.addPoint(new Point2D(412.853, 79.291));
		jobNoteInput.addPoint(new Point2D(411.93, 79.672));
		jobNoteInput.addPoint(new Point2D(410.982, 79.985));
		jobNoteInput.addPoint(new Point2D(410.016, 80.23));
		jobNoteInput.addPoint(new Point2D(409.033, 80.404));
		jobNoteInput.addPoint(new Point2D(408.041, 80.509));
		jobNoteInput.addPoint(new Point2D(407.044, 80.544));
		// The top edge runs west along y = 80.544 from 407.044 to 367.41.
		jobNoteInput.addPoint(new Point2D(367.41, 80.544));
		jobNoteInput.addPoint(new Point2D(366.413, 80.509));
		jobNoteInput.addPoint(new Point2D(365.421, 80.404));
		jobNoteInput.addPoint(new Point2D(364.438, 80.23));
		jobNoteInput.addPoint(new Point2D(363.471, 79.985));
		jobNoteInput.addPoint(new Point2D(362.525, 79.672));
		jobNoteInput.addPoint(new Point2D(361.604, 79.292));
		jobNoteInput.addPoint(new Point2D(360.711, 78.846));
		jobNoteInput.addPoint(new Point2D(359.852, 78.337));
		jobNoteInput.addPoint(new Point2D(359.032, 77.768));
		jobNoteInput.addPoint(new Point2D(358.256, 77.142));
		jobNoteInput.addPoint(new Point2D(357.526, 76.463));
		jobNoteInput.addPoint(new Point2D(356.847, 75.733));
		jobNoteInput.addPoint(new Point2D(356.221, 74.957));
		jobNoteInput.addPoint(new Point2D(355.653, 74.138));
		jobNoteInput.addPoint(new Point2D(355.144, 73.279));
		jobNoteInput.addPoint(new Point2D(354.698, 72.388));
		jobNoteInput.addPoint(new Point2D(354.317, 71.465));
		jobNoteInput.addPoint(new Point2D(354.003, 70.517));
		jobNoteInput.addPoint(new Point2D(353.759, 69.55));
		jobNoteInput.addPoint(new Point2D(353.584, 68.568));
		jobNoteInput.addPoint(new Point2D(353.48, 67.575));
		jobNoteInput.addPoint(new Point2D(353.445, 66.579));
		jobNoteInput.addPoint(new Point2D(353.445, 26.944));
		jobNoteInput.addPoint(new Point2D(353.48, 25.947));
		jobNoteInput.addPoint(new Point2D(353.584, 24.956));
		jobNoteInput.addPoint(new Point2D(353.759, 23.973));
		jobNoteInput.addPoint(new Point2D(354.003, 23.006));
		jobNoteInput.addPoint(new Point2D(354.316, 22.06));
		jobNoteInput.addPoint(new Point2D(354.697, 21.138));
		jobNoteInput.addPoint(new Point2D(355.143, 20.245));
		jobNoteInput.addPoint(new Point2D(355.652, 19.387));
		jobNoteInput.addPoint(new Point2D(356.221, 18.567));
		jobNoteInput.addPoint(new Point2D(356.846, 17.791));
		jobNoteInput.addPoint(new Point2D(357.526, 17.061));
		jobNoteInput.addPoint(new Point2D(358.256, 16.381));
		jobNoteInput.addPoint(new Point2D(359.032, 15.756));
		jobNoteInput.addPoint(new Point2D(359.851, 15.187));
		jobNoteInput.addPoint(new Point2D(360.709, 14.678));
		jobNoteInput.addPoint(new Point2D(361.601, 14.233));
		jobNoteInput.addPoint(new Point2D(362.524, 13.852));
		jobNoteInput.addPoint(new Point2D(363.472, 13.538));
		jobNoteInput.addPoint(new Point2D(364.438, 13.294));
		jobNoteInput.addPoint(new Point2D(365.42, 13.119));
		jobNoteInput.addPoint(new Point2D(366.413, 13.014));
		// The closing vertex lands on the start and is repeated once more.
		jobNoteInput.addPoint(new Point2D(367.41, 12.98));
		jobNoteInput.addPoint(new Point2D(367.41, 12.98));

		return jobNoteInput;

    }

	/**
	 * Rectangle with quarter-circle corners.
	 *
	 * @return simple rounded rectangle
	 */
	public static Curve2D getRounded65() {

		// Traces an anticlockwise square about 52.6 on a side, with x from 60.904 to 113.506 and y
		// from 12.98 to 65.581, and a corner radius of about 6.48. Each corner uses 12 vertices,
		// giving 11 steps of about 8.2 degrees.
		Curve2D jobNoteInput = new Curve2D();

		// The start is (67.388, 12.98); the bottom straight part is 107.023 − 67.388 = 39.635
		// long.
		jobNoteInput.addPoint(new Point2D(67.388, 12.98));
		jobNoteInput.addPoint(new Point2D(107.023, 12.98));
		// This vertex is 0.924 right of and 6.419 below the centre (107.023, 19.463): 0.854 +
		// 41.20 ≈ 42.06, a radius of about 6.49.
		jobNoteInput.addPoint(new Point2D(107.947, 13.044));
		jobNoteInput.addPoint(new Point2D(108.852, 13.239));
		jobNoteInput.addPoint(new Point2D(109.719, 13.561));
		jobNoteInput.addPoint(new Point2D(110.532, 14.005));
		jobNoteInput.addPoint(new Point2D(111.273, 14.559));
		jobNoteInput.addPoint(new Point2D(111.927, 15.213));
		jobNoteInput.addPoint(new Point2D(112.482, 15.955));
		jobNoteInput.addPoint(new Point2D(112.925, 16.768));
		jobNoteInput.addPoint(new Point2D(113.247, 17.636));
		jobNoteInput.addPoint(new Point2D(113.442, 18.541));
		// (113.506, 19.463) ends the first corner; the right edge rises 39.635 to y = 59.098.
		jobNoteInput.addPoint(new Point2D(113.506, 19.463));
		jobNoteInput.addPoint(new Point2D(113.506, 59.098));
		jobNoteInput.addPoint(new Point2D(113.441, 60.022));
		jobNoteInput.addPoint(new Point2D(113.247, 60.927));
		jobNoteInput.addPoint(new Point2D(112.924, 61.794));
		jobNoteInput.addPoint(new Point2D(112.481, 62.607));
		jobNoteInput.addPoint(new Point2D(111.927, 63.348));
		jobNoteInput.addPoint(new Point2D(111.272, 64.002));
		jobNoteInput.addPoint(new Point2D(110.531, 64.557));
		jobNoteInput.addPoint(new Point2D(109.718, 65.0));
		jobNoteInput.addPoint(new Point2D(108.85, 65.322));
		jobNoteInput.addPoint(new Point2D(107.945, 65.517));
		jobNoteInput.addPoint(new Point2D(107.023, 65.581));
		// The top edge runs west along y = 65.581 from 107.023 to 67.388.
		jobNoteInput.addPoint(new Point2D(67.388, 65.581));
		jobNoteInput.addPoint(new Point2D(66.464, 65.517));
		jobNoteInput.addPoint(new Point2D(65.559, 65.322));
		jobNoteInput.addPoint(new Point2D(64.691, 65.0));
		jobNoteInput.addPoint(new Point2D(63.878, 64.556));
		jobNoteInput.addPoint(new Point2D(63.138, 64.002));
		jobNoteInput.addPoint(new Point2D(62.484, 63.347));
		jobNoteInput.addPoint(new Point2D(61.929, 62.606));
		jobNoteInput.addPoint(new Point2D(61.485, 61.793));
		jobNoteInput.addPoint(new Point2D(61.163, 60.925));
		jobNoteInput.addPoint(new Point2D(60.969, 60.02));
		jobNoteInput.addPoint(new Point2D(60.904, 59.098));
		jobNoteInput.addPoint(new Point2D(60.904, 19.463));
		jobNoteInput.addPoint(new Point2D(60.969, 18.539));
		jobNoteInput.addPoint(new Point2D(61.164, 17.634));
		jobNoteInput.addPoint(new Point2D(61.486, 16.767));
		jobNoteInput.addPoint(new Point2D(61.929, 15.954));
		jobNoteInput.addPoint(new Point2D(62.484, 15.213));
		jobNoteInput.addPoint(new Point2D(63.138, 14.559));
		jobNoteInput.addPoint(new Point2D(63.88, 14.004));
		jobNoteInput.addPoint(new Point2D(64.693, 13.561));
		jobNoteInput.addPoint(new Point2D(65.56, 13.239));
		jobNoteInput.addPoint(new Point2D(66.466, 13.044));
		// The closing vertex lands on the start and is repeated once more.
		jobNoteInput.addPoint(new Point2D(67.388, 12.98));
		jobNoteInput.addPoint(new Point2D(67.388, 12.98));

		return jobNoteInput;

    }

}
