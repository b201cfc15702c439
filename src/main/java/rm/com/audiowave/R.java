package rm.com.audiowave;

public final class R {

    public static final class attr {
        public static final int chunkHeight = 2130772196;
        public static final int chunkRadius = 2130772198;
        public static final int chunkSpacing = 2130772199;
        public static final int chunkWidth = 2130772195;
        public static final int minChunkHeight = 2130772197;
        public static final int progress = 2130772200;
        public static final int waveColor = 2130772194;
        public static final int animateExpansion = 2130772201;
    }

    public static final class styleable {
        public static final int[] AudioWaveView = {
                2130772194,
                2130772195,
                2130772196,
                2130772197,
                2130772198,
                2130772199,
                2130772200,
                2130772201
        };
        public static final int AudioWaveView_chunkHeight = 2;
        public static final int AudioWaveView_chunkSpacing = 5;
        public static final int AudioWaveView_progress = 6;
        public static final int AudioWaveView_minChunkHeight = 3;
        public static final int AudioWaveView_chunkRadius = 4;
        public static final int AudioWaveView_chunkWidth = 1;
        public static final int AudioWaveView_waveColor = 0;
        public static final int AudioWaveView_animateExpansion = 7;
    }
}
