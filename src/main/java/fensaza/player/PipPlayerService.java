package fensaza.player;

import kr.co.fensaza.hnmobileframework.ui.FloatingViewService;

/**
 * The picture-in-picture name of the floating player. The floating player runs as
 * FloatingViewService, and the screens that start another player stop it under that name.
 */
public class PipPlayerService extends FloatingViewService {
}
