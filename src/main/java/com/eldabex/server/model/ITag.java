/*
 * Describes a tag by id, version date, type and origin. Each enum constant supplies its lowercase
 * string form through stringValue. SourceTypeProxy converts numeric source type codes into a
 * TagType.
 */
package com.eldabex.server.model;

import java.util.Date;

public interface ITag {

	enum TagType {
		TEXT {
			public String stringValue() {
				return "text";
			}
		},
		IMAGE {
			public String stringValue() {
				return "image";
			}
		},
		VIDEO {
			public String stringValue() {
				return "video";
			}
		},
		RSS {
			public String stringValue() {
				return "rss";
			}
		};
		public abstract String stringValue();
	}

	enum TagOrigin {
		CUSTOM {
			public String stringValue() {
				return "custom";
			}
		},
		SYSTEM{
			public String stringValue() {
				return "system";
			}
		
		};
		
		public abstract String stringValue();
	}

	public int getId();

	public Date getVersion();

	public TagType getType();

	public TagOrigin getOrigin();
	
	public static class SourceTypeProxy {

		/**
		 * Reads the source's type code and delegates to the int overload, so it throws for the
		 * same codes.
		 */
		public static TagType convertTagType(Source source) {
			return convertTagType(source.getType());
		}

		// 将源类型码转换为标签类型
		public static TagType convertTagType(int sourceType) {
			// 1 maps to IMAGE, 2 to VIDEO, 3 to TEXT and 5 to RSS. Code 4 and every other value
			// throw IllegalArgumentException naming the code.
			switch (sourceType) {
			case 1: {
				return TagType.IMAGE;
			}
			case 2:
				return TagType.VIDEO;
			case 3:
				return TagType.TEXT;
			case 5:
				return TagType.RSS;
			default: {
				throw new IllegalArgumentException("Convert " + sourceType
						+ " to TagType ERROR");
			}
			}
		}

	}

}
