package fensaza.player;

import kr.co.fensaza.hnmobileframework.ui.FloatingViewService;

/**
 * The picture-in-picture name of the floating player: screens that start another player stop it
 * under this name.
 */
public class PipPlayerService extends FloatingViewService {
}
