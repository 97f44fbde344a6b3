/*
 * Supplies a fixed collection of short Chinese bedtime stories, each held as an immutable Story
 * with a title, full text and one-phrase summary. buildStories builds a new list on every call and
 * fills it with seventeen stories in a fixed order. No state is kept between calls, so each caller
 * gets its own independent list.
 */
package com.torririx.earlyeducationkindergarden.activity.story;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members; declared final so it cannot be subclassed.
 */
public final class StoryLibrary {

    /**
     * Plain value type whose public final fields are assigned once in the constructor and never
     * changed afterwards, so a Story can be passed around freely without copying.
     */
    public static final class Story {
        public final String title;
        public final String content;
        /**
         * A short tagline for the story, kept separate from the full content text.
         */
        public final String summary;

        public Story(String title, String content, String summary) {
            this.title = title;
            this.content = content;
            this.summary = summary;
        }
    }

    /**
     * Returns a mutable ArrayList whose order matches the order of the add calls below, so index 0
     * is the first story and index 16 the last; adding, removing or reordering entries shifts
     * every later index.
     */
    public static List<Story> buildStories() {
        List<Story> stories = new ArrayList<>();

        // Arguments follow the constructor order title, content, summary; swapping any two would
        // put the wrong text in each field.
        stories.add(new Story(
                "月亮晚安",
                "小兔子躺在软软的草地上，看着天上的月亮。月亮像一只弯弯的小船，轻轻地对小兔子说：“晚安，快去睡觉吧。”小兔子闭上眼睛，做了一个甜甜的梦。",
                "月亮在陪小兔子入睡"));

        stories.add(new Story(
                "小熊睡觉了",
                "小熊玩了一天，天黑了，它回到自己的小木屋。妈妈帮它盖好被子，轻轻拍拍它的背。小熊听着窗外的风声，不一会儿就睡着了。",
                "温暖的小木屋晚安故事"));

        stories.add(new Story(
                "晚安小猫",
                "小猫跳上窗台，看了看外面的星星。星星一闪一闪，好像在和它说晚安。小猫打了个哈欠，回到自己的小窝里，抱着尾巴睡着了。",
                "和星星说晚安的小猫"));

        stories.add(new Story(
                "星星的秘密",
                "夜晚到了，小女孩抬头看见满天星星。她问妈妈：“星星为什么会发光呀？”妈妈笑着说：“因为它们在给小朋友照亮甜甜的梦。”小女孩听完，安心地进入了梦乡。",
                "星星为梦点亮小夜灯"));

        stories.add(new Story(
                "森林晚安",
                "夜深了，森林慢慢安静下来。小鸟回到了窝里，小松鼠钻进树洞里，小兔子也回家了。月亮升起来，对大家说：“晚安，祝你们做个好梦。”",
                "整片森林一起说晚安"));

        stories.add(new Story(
                "云朵摇篮曲",
                "天上的小云朵轻轻飘来飘去，像一张柔软的小床。风儿轻轻吹，唱起了摇篮曲。小宝宝听着听着，慢慢闭上了眼睛。",
                "风儿唱起软软的摇篮曲"));

        stories.add(new Story(
                "小鹿找月亮",
                "小鹿晚上来到小河边，看见水里有一个亮亮的月亮。它以为月亮掉进河里了，急忙去找妈妈。妈妈笑着说：“那是月亮的影子呀。”小鹿听完，开心地回家睡觉了。",
                "小鹿去找河里的小月亮"));

        stories.add(new Story(
                "小鸭子的梦",
                "小鸭子今天学会了游泳，开心了一整天。晚上，它躺在小床上，想着白天的小河和小鱼。不一会儿，它就做了一个在大湖里快乐游泳的梦。",
                "学会游泳的小鸭做了好梦"));

        stories.add(new Story(
                "晚安小青蛙",
                "池塘边安安静静的，小青蛙坐在荷叶上，看着圆圆的月亮。它对月亮轻轻说了一声晚安，就跳回温暖的草丛里，盖着露珠做起梦来。",
                "荷叶上的小青蛙轻声说晚安"));

        stories.add(new Story(
                "月光小船",
                "夜空里洒下银色的月光，小男孩觉得月亮像一只会发光的小船。小船慢慢飘呀飘，把他的困意也一起轻轻摇来了。小男孩抱着小枕头，很快就睡着了。",
                "一只会发光的月光小船"));

        stories.add(new Story(
                "小狐狸的枕头",
                "小狐狸找到了一片软软的大叶子，把它铺在树洞里当枕头。妈妈给它讲了一个温柔的小故事，小狐狸抱着叶子枕头，闻着森林的清香，睡得香香的。",
                "大叶子变成了软软的枕头"));

        stories.add(new Story(
                "小海星回家",
                "海边的浪花轻轻拍着沙滩，小海星玩累了，慢慢回到海水里。大海像妈妈一样摇啊摇，月亮把银光洒在海面上，小海星就在闪闪的海里睡着了。",
                "浪花轻轻送小海星回家"));

        stories.add(new Story(
                "星空下的小船",
                "小船停在安静的湖面上，船头挂着一盏暖暖的小灯。小女孩坐在船里数星星，数着数着，眼睛就慢慢眯了起来。湖水轻轻晃动，像在哄她睡觉。",
                "湖水像摇篮一样轻轻晃动"));

        stories.add(new Story(
                "晚安小刺猬",
                "小刺猬抱着今天捡到的小苹果，一步一步回到树下的小窝里。它把苹果放在身边，听着远处虫儿轻轻唱歌。不一会儿，小刺猬就缩成一个圆圆的小球睡着了。",
                "抱着小苹果入睡的小刺猬"));

        stories.add(new Story(
                "月亮送来的被子",
                "夜里有一点凉，月亮悄悄把柔柔的月光铺在小兔子的被子上。被子一下子变得暖暖的，小兔子开心地蹭了蹭，抱着玩偶进入了甜甜的梦乡。",
                "月光变成了暖暖的小被子"));

        stories.add(new Story(
                "小松鼠的晚安信",
                "睡觉前，小松鼠在树叶上写了一封晚安信，送给月亮和星星。它把信放在窗边，小风一吹，树叶轻轻摇晃，好像大家都收到了它的祝福。小松鼠安心地闭上了眼睛。",
                "写给月亮和星星的晚安信"));

        stories.add(new Story(
                "会唱歌的云",
                "有一朵白白的云飘到小镇上空，轻轻唱起了温柔的歌。小朋友们躺在床上听着听着，觉得歌声像羽毛一样软。窗外的月亮笑了，大家都进入了安静的梦里。",
                "云朵唱起温柔的晚安歌"));

        // The list is created fresh inside this call, so changes a caller makes to it do not show
        // up in later calls.
        return stories;
    }
}
