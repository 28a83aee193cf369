package fensaza.player.stwplayer;

import fensaza.hdrm.HdrmPlayerActivity;

/**
 * The course player under the name the web-course screens start it by: it is HdrmPlayerActivity,
 * with the same extras and results.
 */
public class FensazaStwPlayerActivity extends HdrmPlayerActivity {
}
